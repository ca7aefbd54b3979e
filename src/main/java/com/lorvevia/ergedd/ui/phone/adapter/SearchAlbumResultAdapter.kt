/*
 * Shows search results as Album cards with an image and a name, choosing a landscape or portrait
 * item layout when each holder is created. onBindViewHolder fills the card from items and replaces
 * the layout params of llSearchResult on every bind, which gives only the last row outer margins.
 * Taps go from VH.handleClick to onItemClickListener with the album and two position values.
 */
package com.lorvevia.ergedd.ui.phone.adapter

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

class SearchAlbumResultAdapter :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val items = mutableListOf<Any>()
    var onItemClickListener: AlbumClickListener? = null

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (DeviceUtils.isLandscape(parent.context))
            return VH(
                    LayoutInflater.from(parent.context).inflate(
                            R.layout.item_search_result_horizontal,
                            parent,
                            false
                    )
            )
        return VH(LayoutInflater.from(parent.context).inflate(R.layout.item_search_result, parent, false))
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        // items must hold only Album objects, or this cast throws.
        val album = items[position] as Album
        ImageLoader.loadImage(
                album.image_hor, vh.ivVideo, true,
                R.drawable.default_image_horizontal
        )
        // The name is set with no empty check, and nothing here changes the title's visibility, so
        // an empty name leaves a visible blank title.
        vh.tvVideoName.text = album.name

        // Only the last row gets margins, for example position 9 when items holds 10. The bottom
        // margin is dp2px(30) in both orientations; landscape uses the same value on top, and
        // portrait uses dp2px(10) on top.
        if (position == items.size - 1) {
            val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            )
            if (DeviceUtils.isLandscape(holder.itemView.context)) {
                params.setMargins(Utility.dp2px(8), Utility.dp2px(30), Utility.dp2px(8), Utility.dp2px(30))
            } else {
                params.setMargins(Utility.dp2px(7), Utility.dp2px(10), Utility.dp2px(7), Utility.dp2px(30))
            }

            vh.llSearchResult.layoutParams=params

        } else {
            // other rows get back the inflated size, with no margins
            vh.llSearchResult.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }

        holder.itemView.setOnClickListener(vh.clickListener)
    }

    inner class VH constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Each view is looked up on first access and then cached for the holder's lifetime.
         */
        val llSearchResult: LinearLayout by lazy {
            itemView.findViewById<LinearLayout>(R.id.ll_search_result)
        }

        val ivVideo: RoundedImageView by lazy {
            itemView.findViewById<RoundedImageView>(R.id.iv_video)
        }

        val tvVideoName: TextView by lazy {
            itemView.findViewById<TextView>(R.id.tv_video_name)
        }

        fun handleClick(view: View){
            val listener = onItemClickListener
            // The third and fourth arguments are bindingAdapterPosition and the position property,
            // both read at the time of the tap.
            listener?.onItemClick(view, items[position] as Album, bindingAdapterPosition, position)
        }

        val clickListener = View.OnClickListener { view: View ->
            this@VH.handleClick(view)
        }

        init {
            itemView.setOnClickListener(clickListener)
        }

    }

}
