/*
 * Shows chat scenes as title tiles. setData replaces the list with a full redraw, addData appends
 * with a range notice, and release empties the list and drops the listener. Each holder's click
 * reads its position at click time and hands the scene there to the listener, with that position
 * as both position and index.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.chat.ChatSenceModel
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener

/**
 * AI 对话场景列表: one tile per scene, a tap handing the scene to the click listener.
 */
class AiChatSenceAdapter : RecyclerView.Adapter<AiChatSenceAdapter.VH>() {
    private val items = ArrayList<ChatSenceModel>()
    private var itemClickListener: ItemClickListener? = null

    fun setItemClickListener(listener: ItemClickListener) {
        itemClickListener = listener
    }

    fun setData(data: List<ChatSenceModel>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    fun addData(data: List<ChatSenceModel>) {
        val start = items.size
        items.addAll(data)
        // Only the new range is announced: 10 items plus 5 new ones announce positions 10 to 14.
        notifyItemRangeInserted(start, data.size)
    }

    /**
     * Drops the scenes and the listener once the dialog is gone.
     */
    fun release() {
        // release sends no change notice, so the list should not be displayed after it is called.
        items.clear()
        itemClickListener = null
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(LayoutInflater.from(parent.context).inflate(R.layout.item_ai_chat_sence, parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.titleView.text = items[position].title
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.chat_sence_title)

        init {
            view.setOnClickListener {
                // The position is read when the click happens, not when the row was bound, so it
                // follows rows that have moved since.
                itemClickListener?.onItemClick(it, items[bindingAdapterPosition], bindingAdapterPosition, bindingAdapterPosition)
            }
        }
    }
}
