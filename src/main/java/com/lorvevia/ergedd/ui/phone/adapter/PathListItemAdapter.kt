/*
 * Shows a list of plan sheets as rows with a cover image, an episode count, and an optional name
 * and description, and reports row taps to an external listener. Callers fill the list through
 * replaceItems, which copies the given list into the adapter's own list and redraws every row.
 * Each row's view holder reports its taps through the adapter's itemClickListener, passing along
 * the selected position the caller last stored.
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
import com.lorvevia.ergedd.data.PlanSheetBean
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ImageLoader
import com.lorvevia.ergedd.view.CommonTextView

class PathListItemAdapter : RecyclerView.Adapter<PathListItemAdapter.VH>() {
    /**
     * The list is typed as Any, but onBindViewHolder casts every entry to PlanSheetBean, so only
     * PlanSheetBean objects may be put in it.
     */
    val items = ArrayList<Any>()
    var itemClickListener: ItemClickListener? = null
    /**
     * The adapter never changes this value itself; it only keeps what setSelectedPosition was
     * given and passes it to the click listener.
     */
    private var  selectedPosition = 0

    override fun onBindViewHolder(holder: VH, position: Int) {
        val videoPath = items[position] as PlanSheetBean
        ImageLoader.loadImage(videoPath.image, holder.pathImage, true, R.drawable.default_image_horizontal)

        // The count gets the suffix "集" with no space, so a resource_count of 12 shows as "12集".
        holder.countView.text = videoPath.resource_count.toString() + "集"
        // Both visibility branches are set on every bind, so a recycled row that once hid its name
        // or description shows them again when the new item has text.
        if (TextUtils.isEmpty(videoPath.name)) {
            holder.nameView.visibility = View.GONE
        } else {
            holder.nameView.visibility = View.VISIBLE
            holder.nameView.text = videoPath.name
        }
        if (TextUtils.isEmpty(videoPath.description)) {
            holder.descriptionView.visibility = View.GONE
        } else {
            holder.descriptionView.visibility = View.VISIBLE
            holder.descriptionView.text = videoPath.description
        }

        holder.itemView.setOnClickListener(holder.clickListener)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {

        // The orientation is read once, when a holder is created, so existing holders keep the
        // layout they were inflated with.
        return if (DeviceUtils.isLandscape(parent.context)) {
            val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_path_sheet_horizontal, parent, false)
            VH(view)
        } else {
            val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_path_sheet, parent, false)
            VH(view)
        }

    }

    /**
     * The given list is copied, so later changes to the caller's list do not reach the adapter
     * until replaceItems is called again.
     */
    fun replaceItems(items: List<Any>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun setSelectedPosition(position :Int){
        selectedPosition = position
    }

    fun getSelectedPosition() : Int{
        return selectedPosition
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val pathImage: RoundedImageView by lazy {
            itemView.findViewById(R.id.iv_path)
        }

        val countView: CommonTextView by lazy {
            itemView.findViewById(R.id.ctv_count)
        }

        val nameView: TextView by lazy {
            itemView.findViewById(R.id.tv_video_name)
        }

        val descriptionView: TextView by lazy {
            itemView.findViewById(R.id.tv_video_desc)
        }

        /**
         * One listener per holder, created with it, so binding a new item never allocates a new
         * listener.
         */
        val clickListener = View.OnClickListener { onItemClick(this@PathListItemAdapter, this, it) }

        init {
            itemView.setOnClickListener(clickListener)
        }

        private fun onItemClick(adapter: PathListItemAdapter, holder: VH, view: View) {
            // The item is looked up by the holder's position when the tap happens, not by the
            // position it was bound at.
            adapter.itemClickListener?.onItemClick(view, adapter.items[holder.position],adapter.getSelectedPosition(), holder.position)
        }
    }
}
