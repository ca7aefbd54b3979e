package com.lorvevia.ergedd.ui.phone.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.MyWordCard
import com.lorvevia.ergedd.ui.phone.adapter.listener.WordCardItemClickListener
import com.lorvevia.ergedd.util.ImageLoader

/**
 * The cards of one category of MyWordCardAdapter, as a grid of image and word. A tap goes to
 * itemClickListener with the card, the category's position and the card's position.
 */
class MyWordCardContentAdapter : RecyclerView.Adapter<MyWordCardContentAdapter.VH>() {

    var itemClickListener: WordCardItemClickListener? = null
    val cards = ArrayList<MyWordCard>()
    private var categoryPosition = 0

    fun setCategoryPosition(position: Int) {
        categoryPosition = position
    }

    /**
     * type names the page the cards show on (1: my word cards), the only one this adapter serves.
     */
    fun setData(data: List<MyWordCard>, @Suppress("UNUSED_PARAMETER") type: Int) {
        cards.clear()
        cards.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(LayoutInflater.from(parent.context).inflate(R.layout.item_my_word_card_content, parent, false))
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val card = cards[position]
        ImageLoader.loadImage(card.image, holder.cardImage, true, R.drawable.word_card_default)
        holder.cardText.text = card.text
    }

    override fun getItemCount(): Int {
        return cards.size
    }

    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cardImage by lazy { itemView.findViewById<RoundedImageView>(R.id.word_card_image) }
        val cardText by lazy { itemView.findViewById<TextView>(R.id.word_card_text) }

        init {
            itemView.setOnClickListener {
                itemClickListener?.onItemClick(it, cards[bindingAdapterPosition], categoryPosition, bindingAdapterPosition)
            }
        }
    }
}
