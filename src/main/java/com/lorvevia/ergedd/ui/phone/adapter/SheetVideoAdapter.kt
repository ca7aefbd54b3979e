/*
 * Shows sheet albums as cards, each with a cover image, an optional name, subtitle and intro text,
 * an episode count and a one-based rank. setItems replaces the whole list and rebinds every row.
 * Every entry must be a SheetAlbumBean, because both binding and clicks cast to it. A tap opens
 * the album through Router and records a tracking event built from the current page name, then
 * switches that page name to "sheet". Pads get a horizontal item layout and other devices get the
 * default one.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.SheetAlbumBean
import com.lorvevia.ergedd.router.Router
import com.lorvevia.ergedd.track.TrackHelper
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ImageLoader
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.ergedd.view.CommonTextView
import com.lorvevia.track.TrackSdk

class SheetVideoAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Backing list, which the VH click listener also reads by the holder's position.
     */
    val items = arrayListOf<Any>()

    /**
     * Clears and refills the same list instance instead of replacing it, so VH listeners always
     * read the current contents; empty input leaves an empty list.
     */
    fun setItems(items: List<Any>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as VH
        val sheetAlbumBean = items[position] as SheetAlbumBean
        ImageLoader.loadImage(sheetAlbumBean.image_ver,
            holder.ivVideo, true, R.drawable.default_image_vertical)
        // Each of the three text fields is hidden when null or empty and shown otherwise. Both
        // branches set visibility because a recycled holder may still carry the state of an
        // earlier row.
        if (TextUtils.isEmpty(sheetAlbumBean.name)) {
            holder.tvVideoName.visibility = View.GONE
        } else {
            holder.tvVideoName.visibility = View.VISIBLE
            holder.tvVideoName.text = sheetAlbumBean.name
        }
        if (TextUtils.isEmpty(sheetAlbumBean.description)) {
            holder.tvVideoSubtitle.visibility = View.GONE
        } else {
            holder.tvVideoSubtitle.visibility = View.VISIBLE
            holder.tvVideoSubtitle.text = sheetAlbumBean.description
        }
        if (TextUtils.isEmpty(sheetAlbumBean.introduce_text)) {
            holder.tvVideoDesc.visibility = View.GONE
        } else {
            holder.tvVideoDesc.visibility = View.VISIBLE
            holder.tvVideoDesc.text = sheetAlbumBean.introduce_text
        }
        // Shows the count followed by a fixed suffix, so resource_count 12 shows "12" plus the
        // suffix. The rank is one-based, so position 0 shows "1".
        holder.ctvCount.text = "${sheetAlbumBean.resource_count}集"
        holder.tvNumber.text = "${position + 1}"
        holder.itemView.setOnClickListener(holder.clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only the layout differs by device. Both layouts are wrapped in VH, so the pad layout
        // must contain the same view ids.
        if(DeviceUtils.isPad(parent.context)){
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_sheet_video_horizontal, parent, false)
            return VH(view)
        }
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_sheet_video, parent, false)
        return VH(view)
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each view is looked up on first access and then cached for the life of the holder.
         */
        val ivVideo: RoundedImageView by lazy {
            itemView.findViewById(R.id.iv_video)
        }
        val tvVideoName: TextView by lazy {
            itemView.findViewById(R.id.tv_video_name)
        }

        val ctvCount: CommonTextView by lazy {
            itemView.findViewById(R.id.ctv_count)
        }

        val tvNumber: TextView by lazy {
            itemView.findViewById(R.id.tv_number)
        }
        val tvVideoDesc: TextView by lazy {
            itemView.findViewById(R.id.tv_video_desc)
        }

        val tvVideoSubtitle: TextView by lazy {
            itemView.findViewById(R.id.tv_video_subtitle)
        }

        val clickListener =
            View.OnClickListener {
                Utility.preventRepeatClick(itemView)
                // Reads the list at the holder's position at click time, so the tap acts on
                // whatever row the holder shows now.
                val item = items[this.position]
                Router.navigate("appscheme://app.example/home/video?videoId=0&albumId=${(item as SheetAlbumBean).id}")
                TrackSdk.onEvent(
                    "sheet",
                    "sheet.play.playlsit.click",
                    null,
                    null,
                    "sheet",
                    TrackHelper.getPageName() + "_" + TrackHelper.formatSourceType(TrackHelper.getSheetType()),
                    null
                )
                // Runs after the event, so the event's source string carries the page name that
                // was current before the tap.
                TrackHelper.setPageName("sheet")
            }

        init {
            itemView.setOnClickListener(clickListener)
        }
    }
}
