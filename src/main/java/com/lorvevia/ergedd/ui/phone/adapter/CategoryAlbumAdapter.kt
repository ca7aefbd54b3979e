/*
 * Lists albums with cover, name, episode count and optional description, and reports taps to an
 * AlbumClickListener. setItems replaces the list, and addItems appends only albums not already
 * present. The row layout comes from the child-mode preference and the screen orientation. All
 * four layouts are read through the same view ids in VH.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.lorvevia.ergedd.Preferences
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.Album
import com.lorvevia.ergedd.ui.phone.adapter.listener.AlbumClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ImageLoader
import com.lorvevia.ergedd.view.CommonTextView

class CategoryAlbumAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val items = ArrayList<Album>()
    var listener: AlbumClickListener? = null

    /**
     * For items [A, B] and d [B, C], only C is appended and one refresh follows; a null, empty or
     * all-duplicate list leaves the adapter untouched. Duplicates are found with contains, which
     * compares using Album's equals.
     */
    fun addItems(d: List<Album>) {
        var needUpdate = false
        if (!d.isNullOrEmpty()) {
            d.forEach {
                if (!items.contains(it)) {
                    items.add(it)
                    needUpdate = true
                }
            }
        }
        if (needUpdate) {
            notifyDataSetChanged()
        }
    }

    /**
     * Keeps the original order of d, duplicates included, unlike addItems.
     */
    fun setItems(d: List<Album>) {
        items.clear()
        items.addAll(d)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val album = items[position]
        ImageLoader.loadImage(album.image_hor, vh.coverView, true, R.drawable.default_image_horizontal)
        vh.nameView.text = album.name
        // Shows resource_count with a fixed suffix.
        vh.countView?.text = "${album.resource_count}集"
        val description = album.description
        // Visibility is set in both branches, because a recycled holder may still have the state
        // from its previous album.
        if (TextUtils.isEmpty(description)) {
            vh.descView.visibility = View.GONE
        }else{
            vh.descView?.text = description
            vh.descView.visibility = View.VISIBLE
        }
        holder.itemView.setOnClickListener(vh.clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Both checks run when a holder is created, so a later switch of mode or orientation
        // affects only new holders.
        if (Preferences.getInstance(parent.context).isMainPageChildMode) {
            if (DeviceUtils.isLandscape(parent.context)) {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_child_category_album_horizontal, parent, false)
                return VH(view)
            }
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_child_category_album, parent, false)
            return VH(view)
        } else {
            if (DeviceUtils.isLandscape(parent.context)) {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_category_album_horizontal, parent, false)
                return VH(view)
            }
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_category_album, parent, false)
            return VH(view)
        }
    }

    /**
     * Every row uses one view type, so any holder can be reused for any album.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val coverView: RoundedImageView by lazy { itemView.findViewById(R.id.iv_video) }
        val nameView: TextView by lazy { itemView.findViewById(R.id.tv_video_name) }
        val descView: TextView by lazy { itemView.findViewById(R.id.tv_video_desc) }
        val countView: CommonTextView by lazy { itemView.findViewById(R.id.ctv_count) }
        /**
         * Reports the album at the holder's position, with bindingAdapterPosition and position as
         * the two index arguments.
         */
        val clickListener = View.OnClickListener { v ->
            listener?.onItemClick(
                v,
                items[position],
                bindingAdapterPosition,
                position
            )
        }

        init {
            // The same listener is also set again on each bind in onBindViewHolder.
            itemView.setOnClickListener(clickListener)
        }
    }
}
