/*
 * Shows Album cards, each with an image, an episode-count label, a name and a one-line
 * description. onCreateViewHolder picks a landscape or portrait item layout from the device
 * orientation when a holder is created. onBindViewHolder then fills a VH from the Album at that
 * position and adds extra edge padding to the first and last cards. Callers fill the public items
 * list, which must hold only Album objects because both binding and clicks cast each entry. A tap
 * goes through VH.handleClick to onItemClickListener with the album, getSelectedIndex() and the
 * row position.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.Album
import com.lorvevia.ergedd.ui.phone.adapter.listener.AlbumClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ImageLoader
import com.lorvevia.ergedd.util.Utility

class RankListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        val items = mutableListOf<Any>()
        /**
         * This is private and only read through getSelectedIndex(), which supplies the third
         * argument of each click callback.
         */
        private var selectedIndex = 0


        fun getSelectedIndex() = selectedIndex
        var onItemClickListener: AlbumClickListener? = null

        override fun getItemCount(): Int {
                return items.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                if (DeviceUtils.isLandscape(parent.context)) {
                        return VH(
                                LayoutInflater.from(parent.context).inflate(
                                R.layout.item_rank_list_horizontal,
                                parent,
                                false
                                )
                        )
                }
                return VH(LayoutInflater.from(parent.context).inflate(R.layout.item_rank_list, parent, false))
        }

        /**
         * Every row shares one view type, so RecyclerView may reuse any holder for any position,
         * and the layout choice happens only in onCreateViewHolder.
         */
        override fun getItemViewType(position: Int): Int {
                return 0
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val vh = holder as VH
                // Recycled holders keep their old padding, so every branch sets all four sides.
                // The when takes the first match, so with a single item, position 0 gets only the
                // left padding and no right padding.
                when (position) {
                        0->{
                                if (DeviceUtils.isLandscape(holder.itemView.context))
                                        vh.videoLayout.setPadding(Utility.dp2px(20), 0, 0,0)
                                else
                                        vh.videoLayout.setPadding(Utility.dp2px(6), 0, 0,0)
                                }

                        (itemCount-1) -> {
                                if (DeviceUtils.isLandscape(holder.itemView.context))
                                        vh.videoLayout.setPadding(0, 0, Utility.dp2px(40),0)
                                else
                                        vh.videoLayout.setPadding(0, 0, Utility.dp2px(17),0)
                        }

                        else -> {
                                vh.videoLayout.setPadding(0, 0, 0,0)
                        }
                }
                // Throws ClassCastException if a non-Album entry sits at this position.
                val album = items[position] as Album
                ImageLoader.loadImage(
                        album.image_hor, vh.ivVideo, true,
                        R.drawable.default_image_horizontal
                )
                // The count is followed by the suffix 集, so a resource_count of 12 shows as "12集".
                vh.ctvCount.text = album.resource_count.toString() + "集"
                // TextUtils.isEmpty treats null and "" alike, so a missing name hides the title
                // instead of leaving a blank line.
                if (TextUtils.isEmpty(album.name)) {
                        vh.tvVideoName.visibility =
                                View.GONE
                } else {
                        vh.tvVideoName.visibility =
                                View.VISIBLE
                        vh.tvVideoName.text = album.name
                }
                val desc = album.description
                val updateText = album.speed_text

                // Four cases: both texts empty hides the line, and only one present shows that
                // one. Both present shows the description, two spaces, then speed_text, so "A" and
                // "B" give "A  B".
                if (TextUtils.isEmpty(desc)) {
                        if (TextUtils.isEmpty(updateText)) {
                                        vh.tvVideoDesc?.visibility = View.GONE
                                } else {
                                        vh.tvVideoDesc?.visibility = View.VISIBLE
                                        vh.tvVideoDesc?.text = updateText
                                }
                        } else {
                        if (TextUtils.isEmpty(updateText)) {
                                vh.tvVideoDesc?.visibility = View.VISIBLE
                                vh.tvVideoDesc?.text = desc
                        } else {
                                vh.tvVideoDesc?.visibility = View.VISIBLE
                                vh.tvVideoDesc?.text = "$desc  $updateText"

                        }
                }

                // This attaches the same clickListener that init already set, so a bound view
                // always reports taps through its own VH.
                holder.itemView.setOnClickListener(vh.clickListener)
        }

        /**
         * VH is inner so that handleClick can read the adapter's items, onItemClickListener and
         * getSelectedIndex().
         */
        inner class VH constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

                /**
                 * Each view is found with findViewById on first access and then cached for the
                 * holder's lifetime, so rebinding a recycled holder repeats no lookups.
                 */
                val videoLayout: LinearLayout by lazy {
                        itemView.findViewById<LinearLayout>(R.id.iv_video_layout)
                }

                val ivVideo: RoundedImageView by lazy {
                        itemView.findViewById<RoundedImageView>(R.id.iv_video)
                }

                val tvVideoName: TextView by lazy {
                        itemView.findViewById<TextView>(R.id.tv_video_name)
                }

                val tvVideoDesc: TextView by lazy {
                        itemView.findViewById<TextView>(R.id.tv_video_desc)
                }

                val ctvCount: TextView by lazy {
                        itemView.findViewById<TextView>(R.id.ctv_count)
                }

                fun handleClick(view: View){
                        val listener = onItemClickListener
                        // position is read when the tap happens, not captured at bind time, so the
                        // album passed matches the holder's current place in items.
                        listener?.onItemClick(view, items[position] as Album, getSelectedIndex() , position)
                }

                val clickListener = View.OnClickListener { view: View ->
                        this@VH.handleClick(view)
                }

                init {
                        itemView.setOnClickListener(clickListener)
                }
        }

}
