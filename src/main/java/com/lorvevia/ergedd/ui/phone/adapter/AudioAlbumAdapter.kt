/*
 * Shows a RecyclerView list that mixes category rows with album rows, and opens the album's audio
 * screen when an album row is tapped. getItemViewType picks the row type from the class of each
 * element in items. onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder passes the element to that holder's bind. Callers fill items directly, so they
 * must also trigger the adapter's change notifications themselves.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.Album
import com.lorvevia.ergedd.data.AudioAlbumCategory
import com.lorvevia.ergedd.ui.phone.activity.AudiosActivity
import com.lorvevia.ergedd.util.ImageLoader

class AudioAlbumAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Must hold only AudioAlbumCategory or Album objects; anything else gets type 0 and then fails
     * the Album cast in onBindViewHolder.
     */
    val items = ArrayList<Any>()

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * For items [category, album, album] this returns 1, 0, 0, so the category row gets the sticky
     * layout and the albums get the normal one.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items[position] is AudioAlbumCategory) {
            1
        } else {
            0
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder class was fixed by the view type in onCreateViewHolder, so each cast matches
        // the element that produced that type.
        if (holder is VH) {
            holder.bind(items[position] as Album)
        } else {
            (holder as VHSticky).bind(items[position] as AudioAlbumCategory)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 0) {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_audio_album, parent, false)
            return VH(v)
        } else {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_audio_album_sticky, parent, false)
            return VHSticky(v)
        }
    }

    var sourceTag = ""

    inner class VHSticky(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each view is looked up on first access and then reused for the life of the holder.
         */
        val iconView: ImageView by lazy { itemView.findViewById(R.id.ivIcon) }
        val nameView: TextView by lazy { itemView.findViewById(R.id.tvName) }

        fun bind(ac: AudioAlbumCategory) {
            nameView.text = ac.name
        }
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val picView: ImageView by lazy { itemView.findViewById(R.id.ivPic) }
        val nameView: TextView by lazy { itemView.findViewById(R.id.tvName) }
        val countView: TextView by lazy { itemView.findViewById(R.id.tvCount) }

        fun bind(album: Album) {
            ImageLoader.loadImage(album.image, picView, true, R.drawable.default_image_square)
            nameView.text = album.name
            countView.text = "共${album.resource_count}集"
            // The holder itself is the listener, so a recycled holder opens whatever album is at
            // its current position when tapped.
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // a row being removed or not laid out since a data change has no position
            if (bindingAdapterPosition == RecyclerView.NO_POSITION) return
            v?.context?.let {
                val intent = Intent(v.context, AudiosActivity::class.java)
                // The album is read from items at tap time instead of being kept from bind, so it
                // follows the current list order.
                intent.putExtra("KEY_ALBUM", items[bindingAdapterPosition] as Album)
                it.startActivity(intent)
            }
        }

    }
}
