/*
 * Shows a list of albums in a RecyclerView, followed by an optional footer row. Callers fill the
 * list through appendAlbums, replaceAlbums or clearAlbums, which refresh the whole list when
 * something changed. setFooterVisible adds or removes the single footer slot at index albums.size.
 * getItemCount and getItemViewType both read footerVisible, so the footer is always the last
 * position and every other position maps straight onto albums. Row clicks go from each VH's
 * listener to onItemClick, which hands the album, its position and the stored tabIndex to the
 * external listener.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.makeramen.roundedimageview.RoundedImageView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.Album
import com.lorvevia.ergedd.ui.phone.adapter.listener.AlbumClickListener
import com.lorvevia.ergedd.util.DeviceUtils

class HomeAlbumListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Receives row clicks; while it is null, clicks are dropped.
     */
    var listener: AlbumClickListener? = null
    /**
     * Never used for display; it is only passed out with every click.
     */
    private var tabIndex: Int = 0
    /**
     * Read only in onBindViewHolder, and setShowVipBadge sends no notify, so rows already on
     * screen keep their badge state until they are rebound.
     */
    private var showVipBadge: Boolean = false
    /**
     * When true, one extra position after the last album holds the footer.
     */
    private var footerVisible: Boolean = false
    /**
     * Public and mutable, so code that changes it directly must notify the adapter itself.
     */
    val albums = ArrayList<Album>()

    /**
     * View type for the footer row; album rows use normalViewType.
     */
    private val footerViewType = 1
    private val normalViewType = 0

    @SuppressLint("NotifyDataSetChanged")
    fun appendAlbums(albums: List<Album>) {
        // Tracks whether anything was really added, so a batch made only of albums already in the
        // list triggers no refresh.
        var dirty = false
        if (albums.isNotEmpty()) {
            for (item in albums) {
                // Uses Album's equality and scans the whole list for each item. Each added item is
                // visible to later checks, so repeats within the same batch are also skipped.
                if (!this.albums.contains(item)) {
                    this.albums.add(item)
                    dirty = true
                }
            }
        }
        if (dirty) {
            notifyDataSetChanged()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun clearAlbums() {
        // Removes every album but leaves footerVisible alone, so the footer may remain as the only
        // item, at position 0.
        albums.clear()
        notifyDataSetChanged()
    }

    fun getTabIndex(): Int {
        return tabIndex
    }

    @SuppressLint("NotifyDataSetChanged")
    fun replaceAlbums(albums: List<Album>) {
        // Unlike appendAlbums, this keeps duplicates from the new list and always refreshes, even
        // when that list is empty.
        this.albums.clear()
        this.albums.addAll(albums)
        notifyDataSetChanged()
    }

    fun setTabIndex(tabIndex: Int) {
        this.tabIndex = tabIndex
    }

    /**
     * 更新VIP角标展示状态
     */
    fun setShowVipBadge(show: Boolean) {
        this.showVipBadge = show
    }

    /**
     * 更新列表尾部是否显示
     */
    fun setFooterVisible(visible: Boolean) {
        // Repeated calls with the same value do nothing, so the footer is never inserted or
        // removed twice.
        if (footerVisible != visible) {
            footerVisible = visible
            if (visible) {
                // The footer sits right after the last album; with 10 albums it is inserted or
                // removed at position 10.
                notifyItemInserted(albums.size)
            } else {
                notifyItemRemoved(albums.size)
            }
        }
    }

    override fun getItemCount(): Int {
        // For example, 10 albums with the footer shown give 11 items, and 10 without it.
        return if (footerVisible) {
            albums.size + 1
        } else {
            albums.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Only the slot at index albums.size can be the footer, and only while it is shown.
        if (footerVisible && position == albums.size) {
            return footerViewType
        }
        return normalViewType
    }

    class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        /**
         * Footer rows have nothing to bind.
         */
        when (holder) {
            is FooterViewHolder -> return
        }

        /**
         * Every holder that is not a footer was created as a VH in onCreateViewHolder.
         */
        val vh = holder as VH

        val album = albums[position]
        val description = album.description
        val speed_text = album.speed_text

        /**
         * URLs ending in .gif (any case) load as GIFs and all others as bitmaps. Both cache only
         * the fetched source data and decode to RGB_565. An empty URL loads the placeholder shape
         * itself, which also replaces any image left from the holder's previous album.
         */
        if (!TextUtils.isEmpty(album.image_ver)) {
            if (album.image_ver.endsWith(".gif", true)) {
                Glide.with(vh.getVideoImageView().context)
                        .asGif()
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .load(album.image_ver)
                        .dontAnimate()
                        .format(DecodeFormat.PREFER_RGB_565)
                        .placeholder(R.drawable.shape_tblr_18_e8)
                        .into(vh.getVideoImageView())
            } else {
                Glide.with(vh.getVideoImageView().context)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .load(album.image_ver)
                        .dontAnimate()
                        .format(DecodeFormat.PREFER_RGB_565)
                        .placeholder(R.drawable.shape_tblr_18_e8)
                        .into(vh.getVideoImageView())
            }
        } else {
            Glide.with(vh.getVideoImageView().context)
                    .load(R.drawable.shape_tblr_18_e8)
                    .into(vh.getVideoImageView())
        }

        /**
         * The count gets a fixed suffix and is shown only for albums without a link; the VIP badge
         * below uses the same link test.
         */
        vh.getCountView().text = album.resource_count.toString() + "集"
        if (TextUtils.isEmpty(album.link)) {
            vh.getCountView().visibility = View.VISIBLE
        } else {
            vh.getCountView().visibility = View.GONE
        }

        /**
         * Visibility is set in every branch so a recycled row never keeps the state of its
         * previous album.
         */
        if (TextUtils.isEmpty(album.name)) {
            vh.getNameView().visibility = View.GONE
        } else {
            vh.getNameView().visibility = View.VISIBLE
            vh.getNameView().text = album.name
        }

        /**
         * Either text alone is shown as is, and both together are joined by two spaces. For
         * example, "Songs" and "Fast" give "Songs  Fast". The view is hidden when both are empty.
         */
        if (TextUtils.isEmpty(description)) {
            if (TextUtils.isEmpty(speed_text)) {
                vh.getDescView().visibility = View.GONE
            } else {
                vh.getDescView().visibility = View.VISIBLE
                vh.getDescView().text = speed_text
            }
        } else {
            if (TextUtils.isEmpty(speed_text)) {
                vh.getDescView().visibility = View.VISIBLE
                vh.getDescView().text = description
            } else {
                vh.getDescView().visibility = View.VISIBLE
                vh.getDescView().text = "$description  $speed_text"
            }
        }

        /**
         * The badge needs the adapter-wide flag and an album without a link.
         */
        if (showVipBadge && TextUtils.isEmpty(album.link)) {
            vh.getVipBadgeView().visibility = View.VISIBLE
        } else {
            vh.getVipBadgeView().visibility = View.GONE
        }

        /**
         * Sets the row's listener again to the same listener that VH's init attached.
         */
        holder.itemView.setOnClickListener(vh.getClickListener())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        // The footer type gets its own layout and a FooterViewHolder; every other type becomes a
        // VH.
        if (viewType == footerViewType) {
            val v = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.item_purchased_footer, parent, false)
            holder = FooterViewHolder(v)
        } else if (DeviceUtils.isPad(parent.context)) {
            val v = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.item_home_album_list, parent, false)
            holder = VH(v)
        } else {
            val v = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.item_home_album_list, parent, false)
            holder = VH(v)
        }
        return holder
    }

    /**
     * Each child view is looked up on first access and then cached, so later binds do not search
     * the view tree again. The click listener is attached once, when the holder is built.
     */
    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        private val videoImageLazy: Lazy<RoundedImageView> = lazy { view.findViewById(R.id.iv_video) }
        fun getVideoImageView(): RoundedImageView = videoImageLazy.value

        private val videoNameLazy: Lazy<TextView> = lazy { view.findViewById(R.id.tv_video_name) }
        fun getNameView(): TextView = videoNameLazy.value

        private val videoDescLazy: Lazy<TextView> = lazy { view.findViewById(R.id.tv_video_desc) }
        fun getDescView(): TextView = videoDescLazy.value

        private val countLazy: Lazy<TextView> = lazy { view.findViewById(R.id.ctv_count) }
        fun getCountView(): TextView = countLazy.value

        private val vipBadgeLazy: Lazy<TextView> = lazy { view.findViewById(R.id.tv_vip_badge) }
        fun getVipBadgeView(): TextView = vipBadgeLazy.value

        private val clickListener = View.OnClickListener { onItemClick(this@HomeAlbumListAdapter, this, it) }
        fun getClickListener(): View.OnClickListener = clickListener

        init {
            view.setOnClickListener(clickListener)
        }
    }

    /**
     * Reads the album at the holder's position when clicked, and passes that same position out; it
     * does nothing when listener is null.
     */
    private fun onItemClick(adapter: HomeAlbumListAdapter, holder: VH, view: View) {
        adapter.listener?.onItemClick(
                view,
                adapter.albums[holder.position],
                adapter.getTabIndex(),
                holder.position
        )
    }
}
