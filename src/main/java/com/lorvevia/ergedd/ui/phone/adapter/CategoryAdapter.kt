/*
 * Shows a vertical list in which each row holds its own horizontal RecyclerView of that category's
 * options. Each bind builds a fresh CategoryContentAdapter, gives it the row index as its selected
 * position and this adapter's listener, then fills it from the category's options.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.CategoryData
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener

class CategoryAdapter : RecyclerView.Adapter<CategoryAdapter.VH>() {
    val items = ArrayList<Any>()

    var listener: ItemClickListener? = null

    override fun onBindViewHolder(holder: VH, position: Int) {

        // A new inner adapter and layout manager are made on every bind, so a recycled row shows
        // no state left over from its previous category.
        val categoryContentAdapter = CategoryContentAdapter()
        holder.categoryList.layoutManager = LinearLayoutManager(holder.itemView.context,RecyclerView.HORIZONTAL,false)
        holder.categoryList.adapter = categoryContentAdapter
        // The outer row index is given to the inner adapter as its selected position.
        categoryContentAdapter.setSelectedPosition(position)
        // The listener is copied at bind time, so changing it later reaches only rows bound
        // afterwards.
        categoryContentAdapter.listener = listener

        val d = items[position] as CategoryData
        // Items must be CategoryData.
        val options = d.options
        categoryContentAdapter.setItems(options)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.item_cagegory, parent, false)
        return VH(v)
    }

    fun setItems(d: List<Any>) {
        items.clear()
        items.addAll(d)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val categoryList: RecyclerView by lazy { itemView.findViewById(R.id.rcy_category) }

    }
}
