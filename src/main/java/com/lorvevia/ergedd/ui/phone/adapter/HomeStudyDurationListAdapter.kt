/*
 * Shows a row of study-duration markers and marks each one selected when its value is above zero.
 * Callers hand a full list to replaceItems, which swaps the contents and redraws every row. A tap
 * on a row goes to clickListener along with the item at that holder's position. The row layout is
 * picked from the device orientation when each holder is created.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.StudyDurationDataBean
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.util.DeviceUtils

class HomeStudyDurationListAdapter :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var clickListener: ItemClickListener? = null

    /**
     * Typed as Any, but onBindViewHolder casts every entry to StudyDurationDataBean, so any other
     * type throws when its row is bound.
     */
    private val items: MutableList<Any> = ArrayList<Any>()


    @SuppressLint("NotifyDataSetChanged")
    fun replaceItems(items: List<Any>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }


    override fun getItemViewType(position: Int): Int {
        return 0
    }

    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val clickListener = View.OnClickListener { dispatchClick(it) }

        init {
            itemView.setOnClickListener(clickListener)
        }

        val ivStudyDuration: ImageView by lazy { itemView.findViewById(R.id.iv_study_duration) }

        /**
         * Both bindingAdapterPosition and position are passed to the listener; when clickListener
         * is null the tap is dropped.
         */
        private fun dispatchClick(view: View) {
            this@HomeStudyDurationListAdapter.clickListener?.onItemClick(
                view,
                items[position],
                bindingAdapterPosition,
                position
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val item = items[position] as StudyDurationDataBean
        // For example, a value of 0 or less leaves the image unselected, while 15 selects it. The
        // else branch resets recycled holders that were selected before.
        if (item.value > 0){
            vh.ivStudyDuration.isSelected = true
        }else{
            vh.ivStudyDuration.isSelected = false
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // One layout is inflated for landscape and another for portrait; getItemViewType always
        // returns 0, so there is a single holder type.
        return if (DeviceUtils.isLandscape(parent.context)) {
            val layoutView: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_home_sutdy_duration_list_horizontal, parent, false)
            VH(layoutView)

        } else {
            val layoutView: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_home_sutdy_duration_list, parent, false)
            VH(layoutView)

        }
    }
}
