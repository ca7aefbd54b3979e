/*
 * Shows word cards as an image with a caption and passes taps to an external ItemClickListener,
 * together with a stored selected position. setItems replaces the list and rebinds all rows, and
 * each entry must be a SheetCardBean. The selected position is only kept for callers: binding
 * ignores it, and setSelectedPosition does not trigger a rebind.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.SheetCardBean
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.util.ImageLoader

class SheetWordCardAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Starts at 0, and nothing here checks it against the list size.
     */
    private var selectedPosition = 0
    val items = arrayListOf<Any>()
    var listener: ItemClickListener? = null
    fun getSelectedPosition(): Int {
        return selectedPosition

    }

    fun setItems(items: List<Any>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun setSelectedPosition(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
    }


    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as VH
        val sheetCardBean = items[position] as SheetCardBean
        ImageLoader.loadImage(sheetCardBean.image,
            holder.ivWordCard, true, R.drawable.default_image_vertical)
        holder.tvWordCard.text = sheetCardBean.text
        holder.itemView.setOnClickListener(holder.clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_sheet_word_card, parent, false)
        return VH(view)
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val ivWordCard: RoundedImageView by lazy {
            itemView.findViewById(R.id.iv_word_card)
        }
        val tvWordCard: TextView by lazy {
            itemView.findViewById(R.id.tv_word_card)
        }


        val clickListener =
            View.OnClickListener {
                // With no listener set, the tap is ignored. Otherwise the listener gets the
                // clicked view, its item, the stored selection and the clicked position, and it
                // decides whether to call setSelectedPosition.
                listener?.onItemClick(
                    it,
                    items[this.position],
                    selectedPosition,
                    this.position
                )
            }

        init {
            itemView.setOnClickListener(clickListener)
        }
    }
}
