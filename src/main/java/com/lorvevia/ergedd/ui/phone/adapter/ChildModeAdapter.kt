/*
 * Binds albums to cover cards for child mode. Each card has a title, an optional progress caption
 * and an optional last-played badge. setItems replaces the whole list, while addItems appends
 * without duplicates; both end in a full refresh. Each bind sets a card's left and right margins
 * from its position, giving the first and last cards wider outer edges, with larger values and a
 * different layout on tablets. Taps are reported to the ItemClickListener together with the tapped
 * album.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.Album
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ImageLoader
import com.lorvevia.ergedd.util.Utility

class ChildModeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var listener: ItemClickListener? = null
    val items = ArrayList<Album>()
    var extraItems = ArrayList<Album>()

    /**
     * Appends only albums not already present, compared with Album's equals. For example, adding
     * [A, B] to [A] appends only B. When nothing new arrives, including for an empty list, no
     * refresh is sent.
     */
    fun addItems(items: List<Album>) {
        var isChanged = false
        if (!items.isNullOrEmpty()) {
            items.forEach {
                if (!this.items.contains(it)){
                    this.items.add(it)
                    isChanged = true
                }
            }
        }
        if (isChanged) {
            this.notifyDataSetChanged()
        }

    }

    /**
     * Replaces the list outright, so duplicates in the argument are kept, unlike in addItems.
     */
    fun setItems(items: List<Album>) {
        this.items.clear()
        this.items.addAll(items)
        this.notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {

        return TYPE_ALBUM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = items[position]
        (holder as ChildModeAdapter.ChildModeViewHolder).let {
            // New params are built on each bind, since a recycled card may still carry the margins
            // of another position.
            val rlp = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            rlp.addRule(RelativeLayout.CENTER_HORIZONTAL)
            // On a phone with five cards: position 0 gets 28/22 dp, positions 1 to 3 get 22/22,
            // and position 4 gets 22/28. With a single card the first branch wins, so only its
            // left edge gets the outer margin.
            if (DeviceUtils.isPad(holder.itemView.context)) {
                if (position == 0) {
                    rlp.leftMargin = Utility.dp2px(40)
                    rlp.rightMargin = Utility.dp2px(10)
                } else if (position == itemCount - 1) {
                    rlp.leftMargin = Utility.dp2px(10)
                    rlp.rightMargin = Utility.dp2px(40)
                }  else {
                    rlp.leftMargin = Utility.dp2px(10)
                    rlp.rightMargin = Utility.dp2px(10)
                }
            } else {
                if (position == 0) {
                    rlp.leftMargin = Utility.dp2px(28)
                    rlp.rightMargin = Utility.dp2px(22)
                } else if (position == itemCount - 1) {
                    rlp.leftMargin = Utility.dp2px(22)
                    rlp.rightMargin = Utility.dp2px(28)
                }  else {
                    rlp.leftMargin = Utility.dp2px(22)
                    rlp.rightMargin = Utility.dp2px(22)
                }
            }


            it.childLayout?.layoutParams = rlp

            // TextUtils.isEmpty treats null and empty alike, so the caption is hidden in both
            // cases.
            if (TextUtils.isEmpty(data.getProgress_text())) {
                it.progressText?.visibility = View.GONE
            } else {
                it.progressText?.text = data.getProgress_text()
                it.progressText?.visibility = View.VISIBLE
            }
            if (data.isLastPlay) {
                it.lastPlayLayout?.visibility = View.VISIBLE
            } else {
                it.lastPlayLayout?.visibility = View.GONE
            }

            ImageLoader.loadImage(data.getImage(), it.videoImage, true, R.drawable.default_image_vertical)

            it.videoTitle?.text = data.getName()

        }
        // Together with the listener that init puts on the cover image, both the cover and the
        // whole row report taps through the same handler.
        holder.itemView.setOnClickListener(holder.clickListener)
    }

    /**
     * The tablet layout differs, but both layouts must provide the ids the holder looks up.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (DeviceUtils.isPad(parent.context)) {
            ChildModeViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_collection_album_child_horizontal, parent, false)
            )
        } else {
            ChildModeViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_collection_album_child, parent, false)
            )
        }

    }


    inner class ChildModeViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val videoImage by lazy { view.findViewById<RoundedImageView>(R.id.iv_video) }
        val videoTitle by lazy { view.findViewById<TextView>(R.id.tv_video) }
        val childLayout by lazy { view.findViewById<RelativeLayout>(R.id.child_layout) }
        val lastPlayLayout by lazy { view.findViewById<LinearLayout>(R.id.ll_last_play) }
        val progressText by lazy { view.findViewById<TextView>(R.id.tv_progress) }
        val clickListener = View.OnClickListener { view ->
            onItemClick(this@ChildModeAdapter, this@ChildModeViewHolder, view)
        }

        init {
            videoImage.setOnClickListener(clickListener)
        }

        private fun onItemClick(adapter: ChildModeAdapter, holder: ChildModeViewHolder, v: View) {
            // Hands over the album at the holder's current position, plus its binding-adapter
            // position and that same position.
            adapter.listener?.onItemClick(v, adapter.items[holder.position], holder.bindingAdapterPosition, holder.position)
        }
    }

    companion object {
        private const val TYPE_ALBUM = 0
    }
}
