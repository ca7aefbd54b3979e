/*
 * Shows SheetScreenBean entries as a picture with a name, using a landscape or portrait item
 * layout chosen when each holder is created. setItems replaces the whole list and redraws every
 * row. A tap passes the raw entry and its positions to onItemClickListener.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.SheetScreenBean
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ImageLoader

/**
 * 分类
 */
class SheetCategoryAdapter : RecyclerView.Adapter<SheetCategoryAdapter.VH>() {
    /**
     * The list is public and mutable. Changes made to it directly, rather than through setItems,
     * do not appear until the caller notifies the adapter.
     */
    val items = mutableListOf<Any>()
    var onItemClickListener: ItemClickListener? = null

    override fun onBindViewHolder(holder: VH, position: Int) {
        // Entries must be SheetScreenBean objects, or this cast throws.
        val bean = items[position] as SheetScreenBean
        val image = bean.image
        // A null or empty image URL skips the loader call and shows the placeholder.
        if (!TextUtils.isEmpty(image))
            ImageLoader.loadImage(image, holder.ivPic, true,
                    R.drawable.default_image_vertical
            )
        else
            holder.ivPic.setImageResource(R.drawable.default_image_vertical)
        holder.tvName.text = bean.name
        holder.itemView.setOnClickListener(holder.clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        if (DeviceUtils.isLandscape(parent.context))
            return VH(LayoutInflater.from(parent.context).inflate(R.layout.item_sheet_category_horizontal, parent, false))
        return VH(LayoutInflater.from(parent.context).inflate(R.layout.item_sheet_category, parent, false))
    }

    fun setItems(newItems: List<Any>) {
        items.clear()
        items.addAll(newItems)
        // No per-item change is worked out, so every visible row is rebound.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class VH constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val ivPic by lazy {
            itemView.findViewById<ImageView>(R.id.ivPic)
        }

        val tvName by lazy {
            itemView.findViewById<TextView>(R.id.tvName)
        }

        fun handleClick(view: View){
            val listener = onItemClickListener
            // The click passes items[position] without a cast, so the listener receives the entry
            // as Any.
            listener?.onItemClick(view, items[position], bindingAdapterPosition, position)
        }

        val clickListener = View.OnClickListener { view: View ->
            this@VH.handleClick(view)
        }

        init {
            itemView.setOnClickListener(clickListener)
        }
    }
}
