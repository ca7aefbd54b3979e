/*
 * Lists playback speed choices as text rows and keeps one row marked as selected. updateItems and
 * setSelectedPosition change the selection and rebind every row, and onBindViewHolder then sets
 * isSelected on the matching row only. Tapping another row first moves the selection here and then
 * tells the listener; tapping the row that is already selected does nothing.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.TripeSpeed
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.util.Utility

class SpeedAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var selectedPosition = 0
    val items = arrayListOf<Any>()
    var listener: ItemClickListener? = null
    fun setSelectedPosition(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
        notifyDataSetChanged()
    }

    /**
     * Sets the selection before the single notifyDataSetChanged, so the new list is drawn with the
     * selection already applied in one pass.
     */
    fun updateItems(items: List<Any>, position: Int) {
        this.selectedPosition = position
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()

    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as VH
        val tripeSpeed = items[position] as TripeSpeed
        holder.tvSubtitleChoice.text = tripeSpeed.name
        // The last row gets 17dp end padding instead of 21dp. With three items, position 2 gets
        // 17dp and positions 0 and 1 get 21dp, all with 5dp top and bottom.
        if(position==itemCount-1){
            holder.lineLayout.setPadding(Utility.dp2px(21),Utility.dp2px(5),Utility.dp2px(17),Utility.dp2px(5))
        }else{
            holder.lineLayout.setPadding(Utility.dp2px(21),Utility.dp2px(5),Utility.dp2px(21),Utility.dp2px(5))
        }
        // Both branches set the flag so that a recycled holder loses a leftover selected look.
        if (position == selectedPosition) {
            holder.tvSubtitleChoice.isSelected = true

        } else {
            holder.tvSubtitleChoice.isSelected = false
        }
        holder.itemView.setOnClickListener(holder.clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_subtitle_choice, parent, false)
        return VH(view)
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {

        val tvSubtitleChoice: TextView by lazy {
            itemView.findViewById(R.id.tv_subtitle_choice)
        }
        val lineLayout: LinearLayout by lazy {
            itemView.findViewById(R.id.line_layout)
        }


        val clickListener =
            View.OnClickListener {
                // Clicking the already selected item does nothing
                if (selectedPosition == this.position) return@OnClickListener
                // The adapter is updated before the callback, so the listener already sees the new
                // selection. The clicked position is passed as both position arguments.
                this@SpeedAdapter.setSelectedPosition(this.position)
                listener?.onItemClick(it, items[this.position], this.position, this.position)

            }

        init {
            itemView.setOnClickListener(clickListener)
        }
    }
}
