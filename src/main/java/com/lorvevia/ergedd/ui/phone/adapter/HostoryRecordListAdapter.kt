/*
 * Lists recently watched albums as image tiles with names, drawing from one of two separately held
 * lists. Each time it is called, Utility.useServerHistory() picks the source. When it returns
 * true, counting, binding and clicks use historyList of HistoryAlbum entries; otherwise they use
 * albumList of Album entries. setAlbumList and setHistoryList replace their list and
 * appendHistoryList adds to the end, and each one redraws the whole list. A tap goes to
 * historyClickListener or albumClickListener to match the mode, along with the tile view, the
 * item, currentPosition and the adapter position.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.Album
import com.lorvevia.ergedd.data.HistoryAlbum
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ImageLoader
import com.lorvevia.ergedd.util.Utility

class HostoryRecordListAdapter :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var albumClickListener: ItemClickListener? = null
    var historyClickListener: ItemClickListener? = null

    /**
     * Read-only from outside; passed to both click listeners as their third argument.
     */
    var currentPosition = 0
        private set

    /**
     * Both lists are typed as Any. Binding casts albumList entries to Album and historyList
     * entries to HistoryAlbum, so an entry of the wrong type throws when bound.
     */
    private val albumList: MutableList<Any> = ArrayList<Any>()
    private val historyList: MutableList<Any> = ArrayList<Any>()

    @SuppressLint("NotifyDataSetChanged")
    fun appendHistoryList(items: List<Any>) {
        historyList.addAll(items)
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setAlbumList(items: List<Any>) {
        albumList.clear()
        albumList.addAll(items)
        notifyDataSetChanged()
    }
    @SuppressLint("NotifyDataSetChanged")
    fun setHistoryList(items: List<Any>) {
        historyList.clear()
        historyList.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {

        // Only the list for the current mode is counted, so the other list can hold entries that
        // are not displayed.
        return if (Utility.useServerHistory()) {
            historyList.size
        } else {
            albumList.size
        }

    }


    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val albumClickListener = View.OnClickListener { dispatchAlbumClick(it) }
        val historyClickListener = View.OnClickListener { dispatchHistoryClick(it) }

        init {
            // Sets a listener for the mode at creation time. onBindViewHolder sets it again, so a
            // holder made in one mode follows the mode in force when it is bound.
            if (Utility.useServerHistory()) {
                itemView.setOnClickListener(historyClickListener)

            } else {
                itemView.setOnClickListener(albumClickListener)

            }
        }

        val ivVideoLayout: RelativeLayout by lazy { itemView.findViewById(R.id.iv_video_layout) }
        val ivVideo: RoundedImageView by lazy { itemView.findViewById(R.id.iv_video) }
        val tvVideoName: TextView by lazy { itemView.findViewById(R.id.tv_video_name) }

        /**
         * Reads the item at this holder's position from albumList; when albumClickListener is
         * null, nothing is sent.
         */
        private fun dispatchAlbumClick(view: View) {
            this@HostoryRecordListAdapter.albumClickListener?.onItemClick(
                view,
                albumList[position],
                currentPosition,
                position
            )

        }

        /**
         * Reads from historyList instead, and only historyClickListener is told.
         */
        private fun dispatchHistoryClick(view: View) {
            this@HostoryRecordListAdapter.historyClickListener?.onItemClick(
                view,
                historyList[position],
                currentPosition,
                position
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Tile size and margins are set in code for each orientation, and the last tile gets an
        // extra right margin to close the row. In landscape with 5 items, position 4 gets 22dp
        // left and 40dp right, and the others get 22dp and 0. Portrait uses a 156x58dp tile with
        // 10dp left and either 17dp or 0 right.
        if (DeviceUtils.isLandscape(holder.itemView.context)) {
            val ivLayoutParams = RelativeLayout.LayoutParams(Utility.dp2px(220), Utility.dp2px(62))
            if (position == itemCount - 1) {
                ivLayoutParams.leftMargin = Utility.dp2px(22)
                ivLayoutParams.rightMargin = Utility.dp2px(40)
            } else {
                ivLayoutParams.leftMargin = Utility.dp2px(22)
                ivLayoutParams.rightMargin = Utility.dp2px(0)
            }

            (holder as VH).ivVideoLayout.layoutParams = ivLayoutParams

        } else {
            val ivLayoutParams = RelativeLayout.LayoutParams(Utility.dp2px(156), Utility.dp2px(58))
            if (position == itemCount - 1) {
                ivLayoutParams.leftMargin = Utility.dp2px(10)
                ivLayoutParams.rightMargin = Utility.dp2px(17)
            } else {
                ivLayoutParams.leftMargin = Utility.dp2px(10)
                ivLayoutParams.rightMargin = 0
            }

            (holder as VH).ivVideoLayout.layoutParams = ivLayoutParams

        }

        // Stays empty when the entry has no image text; both branches pass
        // R.drawable.default_image_vertical to ImageLoader alongside it.
        var image = ""
        if (Utility.useServerHistory()) {
            val item = historyList[position]
            val historyAlbum = item as HistoryAlbum
            if (!TextUtils.isEmpty(historyAlbum.album_image)) {
                image = historyAlbum.album_image
            }
            ImageLoader.loadImage(image, holder.ivVideo, true, R.drawable.default_image_vertical)
            // An empty name hides the label. VISIBLE is set in the other branch because a recycled
            // holder may have been hidden before.
            if (TextUtils.isEmpty(historyAlbum.album_name)) {
                holder.tvVideoName.visibility = View.GONE
            } else {
                holder.tvVideoName.visibility = View.VISIBLE
                holder.tvVideoName.text = historyAlbum.album_name
            }
        } else {
            val item = albumList[position]
            val album = item as Album
            // Prefers image_ver and falls back to image; for example, an album with only image set
            // uses image.
            if (!TextUtils.isEmpty(album.image_ver)) {
                image = album.image_ver
            } else if (!TextUtils.isEmpty(album.image)) {
                image = album.image
            }
            ImageLoader.loadImage(image, holder.ivVideo, true, R.drawable.default_image_vertical)
            if (TextUtils.isEmpty(album.name)) {
                holder.tvVideoName.visibility = View.GONE
            } else {
                holder.tvVideoName.visibility = View.VISIBLE
                holder.tvVideoName.text = album.name
            }

        }
        // Set again on every bind so the listener matches the mode now in force, not the mode when
        // the holder was created.
        if (Utility.useServerHistory()) {
            holder.itemView.setOnClickListener(holder.historyClickListener)
        } else {
            holder.itemView.setOnClickListener(holder.albumClickListener)
        }
    }


    override fun getItemViewType(position: Int): Int {
        return 0
    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // The layout is picked by orientation when the holder is made, and onBindViewHolder
        // separately sizes the tile for each orientation.
        return if (DeviceUtils.isLandscape(parent.context)) {
            val layoutView: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_history_record_list_horizontal, parent, false)
            VH(layoutView)

        } else {
            val layoutView: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_history_record_list, parent, false)
            VH(layoutView)

        }

    }
}
