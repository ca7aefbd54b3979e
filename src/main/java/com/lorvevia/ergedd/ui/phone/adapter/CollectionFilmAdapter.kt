/*
 * Lists film collections in a RecyclerView, each row showing a title, a count text built from
 * video_count, a description and an image, with a "more" text on the last row only. Two listeners
 * get taps: itemClickListener for the whole row and mClickListener for the "more" text, and each
 * receives the film at the holder's position. films is the only data source; addFilms and setFilms
 * change it and refresh every row, which also rebinds the old last row so it hides its "more"
 * text.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.FilmCollectionData
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ImageLoader
import com.lorvevia.ergedd.view.CommonTextView

class CollectionFilmAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Gets taps on the whole row; when null, those taps do nothing.
     */
    var itemClickListener: ItemClickListener? = null
    /**
     * Gets taps on the "more" text only; when null, those taps do nothing.
     */
    var mClickListener: ItemClickListener? = null

    val films = ArrayList<FilmCollectionData>()

    // Appends only films not already present; refreshes only if something was added
    fun addFilms(items: List<FilmCollectionData>) {
        var isAdd = false
        if (items.isNotEmpty()) {
            for (item in items) {
                // The check runs against the list as it grows, so a film repeated inside items is
                // added only once; contains compares with FilmCollectionData's equals.
                if (films.contains(item)) {
                    continue
                }
                isAdd = true
                films.add(item)
            }
        }
        if (isAdd) {
            notifyDataSetChanged()
        }
    }

    /**
     * Replaces the whole list, even with an empty one, and always refreshes.
     */
    fun setFilms(items: List<FilmCollectionData>) {
        films.clear()
        films.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (DeviceUtils.isLandscape(parent.context)) {
            val layout = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_collection_film_horizontal, parent, false)
            return VH(layout)
        } else {
            val layout = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_collection_film, parent, false)
            return VH(layout)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as VH

        val itemData = films[position]
        holder.titleText.text = itemData.name
        // The count text is video_count followed by a fixed suffix character, set through the
        // CommonTextView's setText.
        holder.countView.setText("${itemData.video_count}\u96c6")
        holder.descText.text = itemData.description
        ImageLoader.loadImage(itemData.image, holder.filmImage, true, R.drawable.default_image_horizontal)

        // Only the last item shows the "more" entry
        if (position == itemCount - 1) {
            holder.moreText.visibility = View.VISIBLE
        } else {
            holder.moreText.visibility = View.GONE
        }

        // Sets again the listener attached in init; the "more" text keeps its own listener, which
        // is set only once in init.
        holder.itemView.setOnClickListener(holder.itemClickListener)
    }

    override fun getItemCount(): Int {
        return films.size
    }

    inner class VH constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val filmImage by lazy { itemView.findViewById<RoundedImageView>(R.id.iv_film) }
        val countView by lazy { itemView.findViewById<CommonTextView>(R.id.ctv_count) }
        val titleText by lazy { itemView.findViewById<TextView>(R.id.film_title) }
        val descText by lazy { itemView.findViewById<TextView>(R.id.film_desc) }
        val moreText by lazy { itemView.findViewById<TextView>(R.id.film_more) }

        val itemClickListener = View.OnClickListener { view -> handleItemClick(this@CollectionFilmAdapter, this, view) }
        val moreClickListener = View.OnClickListener { view -> handleMoreClick(this@CollectionFilmAdapter, this, view) }

        init {
            // Accessing moreText here forces its lazy lookup while the holder is being built.
            moreText.setOnClickListener(moreClickListener)
            itemView.setOnClickListener(itemClickListener)
        }
    }

    companion object {

        private fun handleItemClick(adapter: CollectionFilmAdapter, holder: VH, view: View) {
            adapter.itemClickListener?.onItemClick(view, adapter.films[holder.position], holder.bindingAdapterPosition, holder.position)
        }

        private fun handleMoreClick(adapter: CollectionFilmAdapter, holder: VH, view: View) {
            // Looks up the film the same way as the row click but sends it to mClickListener, so a
            // caller can tell the two kinds of tap apart.
            adapter.mClickListener?.onItemClick(view, adapter.films[holder.position], holder.bindingAdapterPosition, holder.position)
        }
    }
}
