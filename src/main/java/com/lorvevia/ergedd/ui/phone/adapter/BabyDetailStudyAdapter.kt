/*
 * Shows learning statistics as a list in which each row puts a value, its unit and its name into
 * three text views. Rows are tapped through an external ItemClickListener. onCreateViewHolder
 * picks a landscape or portrait layout, and setItems replaces the whole list and refreshes it.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.SheetDetailDataBean
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.Utility

/**
 * 用户详情 学习数据适配器
 * */
class BabyDetailStudyAdapter : RecyclerView.Adapter<BabyDetailStudyAdapter.VH>() {
    /**
     * Every element must be a SheetDetailDataBean, because onBindViewHolder casts without
     * checking.
     */
    val items = ArrayList<Any>()

    var listener: ItemClickListener? = null

    override fun onBindViewHolder(holder: VH, position: Int) {
        val d = items[position] as SheetDetailDataBean
        holder.minuteView.text = d.value
        holder.minuteTextView.text = d.unit
        holder.minuteDescView.text = d.name
        // This is the same listener instance that init already set, so binding does not create a
        // new listener.
        holder.itemView.setOnClickListener(holder.clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {

        // Orientation is checked only when a holder is created, so an existing holder keeps the
        // layout of the orientation it was built in.
        if (DeviceUtils.isLandscape(parent.context)) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_baby_detail_study_horizontal, parent, false)
            return VH(view)
        }
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_baby_detail_study, parent, false)
        return VH(view)

    }

    /**
     * Clears and refills the list, then redraws every row with a full refresh instead of
     * item-level updates.
     */
    fun setItems(d: List<Any>) {
        items.clear()
        items.addAll(d)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val minuteView: TextView by lazy { itemView.findViewById(R.id.baby_study_minute) }
        val minuteTextView: TextView by lazy { itemView.findViewById(R.id.baby_study_minute_text) }
        val minuteDescView: TextView by lazy { itemView.findViewById(R.id.baby_study_minute_desc) }

        val clickListener = View.OnClickListener { v ->
            // a row being removed or not laid out since setItems has no position
            val position = bindingAdapterPosition
            if (position == RecyclerView.NO_POSITION) return@OnClickListener
            // The element at the current position is passed, with that position given as both
            // index arguments.
            listener?.onItemClick(
                v,
                items[position],
                position,
                position
            )

        }

        init {
            // The custom typeface is applied once per holder and only to the value text.
            minuteView.typeface = Utility.getTypeface(itemView.context)
            itemView.setOnClickListener(clickListener)

        }
    }
}
