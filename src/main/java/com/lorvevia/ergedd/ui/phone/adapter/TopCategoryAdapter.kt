/*
 * Binds a row of category names from dataList. The list is typed Any but each item is cast to
 * Category at bind, so every item must be a Category. setData replaces the list and redraws
 * everything. A tap reaches onItemClickListener with the holder's current adapter position and the
 * row view.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.Category

/**
 * The study page's top category row. A tap hands the item's position and view to
 * onItemClickListener, which opens the category's scheme.
 */
class TopCategoryAdapter : RecyclerView.Adapter<TopCategoryAdapter.VH>() {
    var onItemClickListener: ((Int, View) -> Unit)? = null
    val dataList = ArrayList<Any>()

    @SuppressLint("NotifyDataSetChanged")
    fun setData(data: List<Any>) {
        dataList.clear()
        dataList.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_top_category, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.nameView.text = (dataList[position] as Category).name
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = view.findViewById(R.id.tv_top_category)

        init {
            // The listener is installed once per holder and reads bindingAdapterPosition at tap
            // time, so it follows whatever row the holder is bound to. That position can be
            // RecyclerView.NO_POSITION while an update is pending.
            view.setOnClickListener {
                onItemClickListener?.invoke(bindingAdapterPosition, it)
            }
        }
    }
}
