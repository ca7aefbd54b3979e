/*
 * Lists albums in a RecyclerView with an optional selection mode. In edit mode each row shows a
 * select area whose taps toggle the album in selectedAlbums and post a SelectionChangedEvent on
 * the default EventBus telling whether none, some or all albums are selected. Taps on the image or
 * the row go to clickListener instead. albums holds what is shown and selectedAlbums what is
 * picked; both are read during binding, so a change reaches the screen only after a refresh, which
 * the mutators trigger with notifyDataSetChanged. The layout is picked by orientation when a
 * holder is created.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.Album
import com.lorvevia.ergedd.event.SelectionChangedEvent
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ImageLoader
import de.greenrobot.event.EventBus

class CollectionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Read only in onBindViewHolder, so setting it shows on screen only after the next rebind.
     */
    var editMode = false
    /**
     * May be null; toggleSelection recreates it in that case, and binding treats null like an
     * empty selection.
     */
    var selectedAlbums: ArrayList<Album>? = ArrayList()

    val albums = ArrayList<Album>()

    var clickListener: ItemClickListener? = null

    // Appends only albums not already present; refreshes only if something was added
    fun appendAlbums(items: List<Album>) {
        val before = albums.size
        // filterNotTo appends into albums while it filters, so the contains check also sees albums
        // added earlier in this call and drops duplicates within items.
        items.filterNotTo(albums) { albums.contains(it) }
        if (albums.size > before) {
            notifyDataSetChanged()
        }
    }

    fun replaceAlbums(items: List<Album>) {
        albums.clear()
        albums.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * containsAll checks against the full list, so it is true when albums is empty and
     * selectedAlbums is not null; with albums [A, B] and selection [A] it is false, and after B is
     * selected it becomes true.
     */
    fun hasAllSelected(): Boolean {
        return selectedAlbums?.containsAll(albums) == true
    }

    /**
     * Flips one album's membership and rebinds every row so all select icons match the new state.
     */
    fun toggleSelection(album: Album) {
        if (selectedAlbums == null) {
            selectedAlbums = ArrayList()
        }
        if (selectedAlbums!!.contains(album)) {
            selectedAlbums!!.remove(album)
        } else {
            selectedAlbums!!.add(album)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (DeviceUtils.isLandscape(parent.context)) {
            val layout = LayoutInflater.from(parent.context).inflate(R.layout.item_collection_album_horizontal, parent, false)
            VH(layout)
        } else {
            val layout = LayoutInflater.from(parent.context).inflate(R.layout.item_collection_album, parent, false)
            return VH(layout)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as VH

        val itemData = albums[position]
        // The icon's selected state drives how it looks; a null, empty or non-matching selection
        // clears it, so a recycled holder never keeps the previous album's state.
        if (selectedAlbums != null && selectedAlbums!!.size > 0) {
            if (selectedAlbums!!.contains(itemData)) {
                holder.selectIcon.isSelected = true
            } else {
                holder.selectIcon.isSelected = false
            }
        } else {
            holder.selectIcon.isSelected = false
        }
        if (editMode) {
            holder.selectLayout.visibility = View.VISIBLE
        } else {
            holder.selectLayout.visibility = View.GONE
        }

        ImageLoader.loadImage(itemData.image, holder.videoImage, true, R.drawable.default_image_vertical)
        holder.videoText.text = itemData.name

        // Makes the whole row report item clicks too, alongside the image listener set in init.
        holder.itemView.setOnClickListener(holder.clickListener)
    }

    override fun getItemCount(): Int {
        return albums.size
    }

    inner class VH constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val videoImage by lazy { itemView.findViewById<RoundedImageView>(R.id.iv_video) }
        val selectLayout by lazy { itemView.findViewById<RelativeLayout>(R.id.rl_selected) }
        val selectIcon by lazy { itemView.findViewById<ImageView>(R.id.iv_select) }
        val videoText by lazy { itemView.findViewById<TextView>(R.id.tv_video) }

        val clickListener = View.OnClickListener { view -> handleItemClick(this@CollectionAdapter, this, view) }

        init {
            // Touching selectLayout and videoImage here forces their lazy lookups while the holder
            // is being built.
            selectLayout.setOnClickListener(View.OnClickListener { v -> handleSelectClick(this@CollectionAdapter, this, v) })
            videoImage.setOnClickListener(clickListener)
        }
    }

    companion object {
        fun isAllSelected(adapter: CollectionAdapter): Boolean {
            return adapter.hasAllSelected()
        }

        private fun handleItemClick(adapter: CollectionAdapter, holder: VH, view: View) {
            adapter.clickListener?.onItemClick(view, adapter.albums[holder.position], holder.bindingAdapterPosition, holder.position)
        }

        // Toggles the album and reports the resulting selection state
        private fun handleSelectClick(adapter: CollectionAdapter, holder: VH, view: View) {
            // holder.position indexes albums directly, and the album is then passed non-null to
            // toggleSelection.
            val album: Album? = adapter.albums[holder.position]
            adapter.toggleSelection(album!!)

            // With three albums and nothing selected, tapping one select area leaves one selected,
            // which is not all, so ACTION_PART_SELECTED is posted; tapping it again leaves none
            // and ACTION_ALL_UNSELECTED is posted.
            if (adapter.selectedAlbums == null || adapter.selectedAlbums?.size == 0) {
                EventBus.getDefault().post(SelectionChangedEvent("ACTION_ALL_UNSELECTED"))
            } else if (isAllSelected(adapter)) {
                EventBus.getDefault().post(SelectionChangedEvent("ACTION_ALL_SELECTED"))
            } else {
                EventBus.getDefault().post(SelectionChangedEvent("ACTION_PART_SELECTED"))
            }
        }
    }
}
