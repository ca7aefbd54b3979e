/*
 * Lists word-card categories, each row showing an optional banner image and a nested grid of that
 * category's cards. setData replaces the items and addData appends to them, and each is followed
 * by a full rebind. On bind, a row with cards gets a new MyWordCardContentAdapter, fed with the
 * cards, the row index and the shared click listener. Its banner is then shown or hidden according
 * to the category image.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.CategoryWordCardBean
import com.lorvevia.ergedd.ui.phone.adapter.listener.WordCardItemClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ImageLoader
import com.lorvevia.ergedd.view.floatingview.utils.ScreenUtils

class MyWordCardAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val items = ArrayList<CategoryWordCardBean>()
    var itemClickListener: WordCardItemClickListener? = null


    /**
     * Appends after the existing categories without filtering duplicates, then rebinds every row.
     */
    fun addData(data: MutableList<CategoryWordCardBean>) {
        items.addAll(data)
        notifyDataSetChanged()
    }

    fun setData(data: MutableList<CategoryWordCardBean>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * banner 图绑定
     */
    fun bindCategoryBanner(holder: VH, data: CategoryWordCardBean) {
        // A null or empty image URL hides the whole banner area. Otherwise the area is shown and
        // the image is loaded, with the category placeholder drawable.
        val imgUrl = data.getImage()
        if (TextUtils.isEmpty(imgUrl)) {
            holder.categoryLayout.visibility = View.GONE
        } else {
            holder.categoryLayout.visibility = View.VISIBLE
            if (!DeviceUtils.isPad(holder.itemView.context)) {
                // On phones the banner height is the shorter screen side times 62/332, multiplied
                // first so that the integer division loses less: 1080 gives 66960 / 332 = 201 px.
                // Pads keep the height set in the layout.
                val bannerHeight: Int = (Math.min(ScreenUtils.getScreenWidth(holder.itemView.context), ScreenUtils.getScreenHeight(holder.itemView.context)) * 62) / 332
                val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight)
                holder.categoryImage.layoutParams = layoutParams
            }
            ImageLoader.loadImage(imgUrl, holder.categoryImage, true, R.drawable.default_word_card_category)
        }
    }


    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates VH.
        val h = (holder as VH)
        val category = items[position]
        category?.let { data ->
            if (data.getCards() != null && data.getCards().size > 0) {
                // A new inner adapter is built on every bind, so no cards carry over from the
                // category this holder showed before.
                val myWordCardContentAdapter = MyWordCardContentAdapter()
                // 二级 word_cards 绑定
                if (DeviceUtils.isPad(holder.itemView.context)) {
                    // Six columns on pads, three on phones.
                    h.cardRecyclerView.layoutManager = GridLayoutManager(holder.itemView.context, 6)
                } else {
                    h.cardRecyclerView.layoutManager = GridLayoutManager(holder.itemView.context, 3)
                }

                h.cardRecyclerView.adapter = myWordCardContentAdapter
                myWordCardContentAdapter.itemClickListener = itemClickListener
                // Passes the row index so that clicks in the inner grid can be tied back to this
                // category.
                myWordCardContentAdapter.setCategoryPosition(position)
                myWordCardContentAdapter.setData(data.getCards(), 1)
            } else {
                // a recycled holder drops the cards of the category it showed before
                h.cardRecyclerView.adapter = null
            }
        }
        // Runs for every row, whether or not the category has cards.
        bindCategoryBanner(h, category)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        if (DeviceUtils.isPad(parent.context)) {
            return VH(LayoutInflater.from(parent.context).inflate(R.layout.item_my_word_card_horizontal, parent, false))
        }

        return VH(LayoutInflater.from(parent.context).inflate(R.layout.item_my_word_card, parent, false))

    }

    /**
     * There is only one row type, so every holder is a VH.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    inner class VH(view: View) :
            RecyclerView.ViewHolder(view) {
        /**
         * Looked up on first access and cached for the holder's lifetime.
         */
        val cardRecyclerView by lazy { itemView.findViewById<RecyclerView>(R.id.rcy_my_word_card) }
        val categoryLayout by lazy { itemView.findViewById<LinearLayout>(R.id.word_card_category_layout) }
        val categoryImage by lazy { itemView.findViewById<RoundedImageView>(R.id.word_card_category_image) }
    }


}
