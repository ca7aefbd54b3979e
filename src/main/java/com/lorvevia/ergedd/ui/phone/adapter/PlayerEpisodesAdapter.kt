/*
 * Shows a row of numbered episode buttons, highlights one of them, and reports taps to an external
 * listener. The label comes from the row position, not from the stored items, which serve only as
 * the payload given to the listener. setSelectedIndex changes the highlighted row and redraws all
 * rows.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener

class PlayerEpisodesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    @JvmField val items = ArrayList<Any>()
    @JvmField var itemClickListener: ItemClickListener? = null
    private var  selectedPosition = 0
    /**
     * Index of the highlighted row, set by setSelectedIndex; this is separate from
     * selectedPosition, which is what the click listener receives.
     */
    private var selectedIndex = 0

    override fun getItemCount(): Int {
        return items.size
    }

    fun getSelectedPosition() : Int{
        return selectedPosition
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        // Labels start at one, so position 0 shows "1" and position 4 shows "5".
        vh.episodesCountView.text = (position+1).toString()
        // Both branches set the text colour and the background, so a recycled row never keeps the
        // highlight from a row it showed before.
        if(position == selectedIndex){
            vh.episodesCountView.setTextColor(holder.itemView.context.resources.getColor(R.color.white))
            vh.episodesLayout.setBackgroundResource(R.drawable.shape_episodes_selected_bg)
        }else{
            vh.episodesCountView.setTextColor(holder.itemView.context.resources.getColor(R.color.color_333333))
            vh.episodesLayout.setBackgroundResource(R.drawable.shape_episodes_bg)
        }
        holder.itemView.setOnClickListener(vh.clickListener)
    }

    fun setSelectedIndex(index: Int){
        selectedIndex = index
        // A full refresh is needed because both the old and the new highlighted rows must be
        // rebound.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_player_episodes, parent, false)

        return VH(view)
    }

    /**
     * Every row uses the same layout, so the cast to VH in onBindViewHolder always matches what
     * onCreateViewHolder returns.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val episodesLayout: LinearLayout by lazy {
            itemView.findViewById(R.id.episodes_layout)
        }

        val episodesCountView: TextView by lazy {
            itemView.findViewById(R.id.episodes_count)
        }

        val clickListener = View.OnClickListener { onItemClick(this@PlayerEpisodesAdapter, this, it) }

        init {
            itemView.setOnClickListener(clickListener)
        }

        private fun onItemClick(adapter: PlayerEpisodesAdapter, holder: VH, view: View) {
            // The item is looked up at tap time by the holder's current position, and the listener
            // gets that item, selectedPosition and that position.
            adapter.itemClickListener?.onItemClick(view, adapter.items[holder.position],adapter.getSelectedPosition(), holder.position)
        }
    }
}
