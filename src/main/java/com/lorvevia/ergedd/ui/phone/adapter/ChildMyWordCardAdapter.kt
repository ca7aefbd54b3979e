/*
 * Shows a list of word cards in a RecyclerView, each with an image and a line of text, and
 * forwards taps to an optional ItemClickListener. The cards list is the single data source.
 * addItems and setItems change it and trigger a full refresh, getItemCount and onBindViewHolder
 * read it, and the click handler looks up the tapped card in it by the holder's position. The row
 * layout is chosen by screen orientation when each holder is created.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.MyWordCard
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ImageLoader

class ChildMyWordCardAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var itemClickListener: ItemClickListener? = null
    val cards = ArrayList<MyWordCard>()

    // Appends only cards not already present; refreshes only if something was added
    fun addItems(items: List<MyWordCard>) {
        var isAdd = false
        if (items.isNotEmpty()) {
            for (item in items) {
                // The check runs against the list as it grows, so a card repeated inside items is
                // added only once; contains compares with MyWordCard's equals.
                if (cards.contains(item)) {
                    continue
                }
                isAdd = true
                cards.add(item)
            }
        }
        if (isAdd) {
            notifyDataSetChanged()
        }
    }

    /**
     * Replaces the whole list, even with an empty one, and always refreshes.
     */
    fun setItems(items: List<MyWordCard>) {
        cards.clear()
        cards.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Orientation is read only here, so existing holders keep their layout until new ones are
        // made; since getItemViewType always returns 0, holders of both layouts share one pool.
        return if (DeviceUtils.isLandscape(parent.context)) {
            val layout = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_child_my_word_card_horizontal, parent, false)
            return VH(layout)
        } else {
            val layout = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_child_my_word_card, parent, false)
            return VH(layout)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as VH

        val itemData = cards[position]
        ImageLoader.loadImage(itemData.image, holder.cardImage, true, R.drawable.default_image_square)
        holder.cardText.text = itemData.text

        // Sets the same listener again that the holder attached in init; the card is looked up at
        // click time, so it follows the holder's current position rather than the one bound here.
        holder.itemView.setOnClickListener(holder.itemClickListener)
    }

    override fun getItemCount(): Int {
        return cards.size
    }


    inner class VH constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each lazy property runs findViewById on first access and keeps the view for the life of
         * the holder.
         */
        val cardImage by lazy { itemView.findViewById<RoundedImageView>(R.id.item_child_word_img) }
        val cardText by lazy { itemView.findViewById<TextView>(R.id.item_child_word_text) }
        val mainLayout by lazy { itemView.findViewById<ConstraintLayout>(R.id.main_layout) }

        val itemClickListener = View.OnClickListener { view -> handleItemClick(this@ChildMyWordCardAdapter, this, view) }

        init {
            itemView.setOnClickListener(itemClickListener)
        }
    }

    companion object {

        private fun handleItemClick(adapter: ChildMyWordCardAdapter, holder: VH, view: View) {
            // Passes the card at holder.position, then the binding-adapter position and the plain
            // position as the last two arguments.
            adapter.itemClickListener?.onItemClick(view, adapter.cards[holder.position], holder.bindingAdapterPosition, holder.position)
        }
    }
}
