/*
 * Adapter for a subtitle picker list that highlights one row, selectedPosition, with white text
 * and a selected background, while the other rows get dimmed text and a transparent background.
 * setItems replaces the list and clamps the selection. A tap on an unselected row asks the
 * optional listener, which can refuse the switch by returning false; otherwise the selection moves
 * and every row is rebound.
 */
package com.lorvevia.ergedd.view

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.Subtitle

/**
 * 字幕选择弹窗列表适配器。
 */
class SubtitlePopupAdapter : RecyclerView.Adapter<SubtitlePopupAdapter.VH>() {

    interface OnSubtitleItemClickListener {
        fun onSubtitleItemClick(subtitle: Subtitle, position: Int): Boolean
    }

    var listener: OnSubtitleItemClickListener? = null
    val items = ArrayList<Subtitle>()
    /**
     * Index of the highlighted row; it starts at 0 before any items are set.
     */
    var selectedPosition = 0

    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.tv_subtitle_item)
        val rootLayout: FrameLayout = itemView.findViewById(R.id.fl_subtitle_item_root)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_subtitle_popup, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val subtitle = items[position]
        holder.textView.text = subtitle.name
        val isSelected = position == selectedPosition
        holder.textView.setTextColor(if (isSelected) {
            ContextCompat.getColor(holder.itemView.context, R.color.white)
        } else {
            ContextCompat.getColor(holder.itemView.context, R.color.white60)
        })
        // Selected rows get the drawable, and unselected rows get null and then a transparent
        // colour, so a recycled holder never keeps the highlight.
        holder.rootLayout.background = if (isSelected) {
            ContextCompat.getDrawable(holder.itemView.context, R.drawable.bg_speed_popup_item_selected)
        } else null
        if (!isSelected) {
            holder.rootLayout.setBackgroundColor(Color.TRANSPARENT)
        }
        holder.itemView.setOnClickListener {
            if (position != selectedPosition) {
                // Without a listener the switch is accepted; position is the index captured when
                // the row was bound.
                val confirmSwitch = listener?.onSubtitleItemClick(items[position], position) ?: true
                if (!confirmSwitch) return@setOnClickListener
                selectedPosition = position
                notifyDataSetChanged()
            }
        }
    }

    fun setItems(list: List<Subtitle>?, position: Int) {
        items.clear()
        list?.let { items.addAll(it) }
        // An out-of-range position falls back to the last row: 3 items with position 5 selects 2,
        // and an empty list selects 0.
        selectedPosition = if (position in 0 until items.size) {
            position
        } else {
            (items.size - 1).coerceAtLeast(0)
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setOnSubtitleItemClickListener(listener: OnSubtitleItemClickListener?) {
        this.listener = listener
    }

}
