/*
 * Binds a list of Album items into RecyclerView rows, showing each album's horizontal image, name
 * and description. The row layout depends on whether DeviceUtils reports a tablet. Callers fill
 * the public list directly, and a tap on a row goes to the optional listener along with that row's
 * item and positions.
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
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ImageLoader
import com.lorvevia.ergedd.util.Utility

class VideoRecommondAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    var listener : ItemClickListener? = null

    /**
     * Holds the rows in display order. Although it is typed Any, each element must be an Album,
     * because onBindViewHolder casts it. Nothing in this adapter calls notify, so whoever changes
     * the list must notify the adapter.
     */
    val list = ArrayList<Any>()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as VH

        val data = list[position] as Album
        // Only the first row gets 3 dp of left padding, and only the last row gets 3 dp of right
        // padding. The else branch resets the other rows, because a recycled holder keeps its old
        // padding. With a single item, position 0 is also the last, but only the first branch
        // runs, so that row gets left padding alone.
        if(position == 0) {
            viewHolder.iv_video_layout.setPadding(Utility.dp2px(3),0,0,0)
        } else if (position == itemCount -1) {
            viewHolder.iv_video_layout.setPadding(0,0,Utility.dp2px(3),0)
        } else {
            viewHolder.iv_video_layout.setPadding(0,0,0,0)
        }

        ImageLoader.loadImage(data.image_hor,viewHolder.iv_video,true, R.drawable.default_image_horizontal)
        viewHolder.tv_video_name.text = data.name
        viewHolder.tv_video_desc.text = data.description
        holder.itemView.setOnClickListener(viewHolder.clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Tablets inflate the category album layout and other devices inflate the recommendation
        // layout. Both are bound through VH, so each layout must contain the four ids VH looks up.
        if (DeviceUtils.isPad(parent.context)) {
            val inflate = LayoutInflater.from(parent.context).inflate(
                R.layout.item_category_album_horizontal,
                parent, false
            )
            return VH(inflate)
        } else {
            val inflate = LayoutInflater.from(parent.context).inflate(
                R.layout.item_video_recommond_album,
                parent, false
            )
            return VH(inflate)
        }
    }

    override fun getItemCount(): Int = list.size

    /**
     * Every position returns the same type, so any holder can be reused for any row.
     */
    override fun getItemViewType(position: Int): Int = 0

    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView){

        val iv_video_layout by lazy {
            itemView.findViewById<LinearLayout>(R.id.iv_video_layout)
        }

        val iv_video by lazy {
            itemView.findViewById<RoundedImageView>(R.id.iv_video)
        }

        val tv_video_name by lazy {
            itemView.findViewById<TextView>(R.id.tv_video_name)
        }

        val tv_video_desc by lazy {
            itemView.findViewById<TextView>(R.id.tv_video_desc)
        }

         /**
          * Reports the element at layoutPosition together with bindingAdapterPosition and
          * layoutPosition. Nothing is reported while listener is null. The init block and
          * onBindViewHolder attach this same listener instance.
          */
         val clickListener = View.OnClickListener {
             listener?.onItemClick(it,list[layoutPosition],bindingAdapterPosition,layoutPosition)
         }

        init {
            itemView.setOnClickListener(clickListener)
        }
    }
}
