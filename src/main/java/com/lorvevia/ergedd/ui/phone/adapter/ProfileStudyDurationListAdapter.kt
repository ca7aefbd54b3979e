/*
 * Shows a strip of weekday cells, one per StudyDurationDataBean, each marking whether that day has
 * any recorded study time. The cell's position picks its label from weekDayNames, so the first
 * entry is labeled 一 and the list must hold no more than seven entries. A cell with a positive
 * value gets a selected icon and dark text, and any other value gets grey. setItemWidth can force
 * a fixed width on every cell. Tablets get a horizontal cell layout.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.StudyDurationDataBean
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.util.DeviceUtils

class ProfileStudyDurationListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    @JvmField
    var itemClickListener: ItemClickListener? = null
    private val list = ArrayList<StudyDurationDataBean>()
    /**
     * Indexed directly by adapter position: 0 is 一 and 6 is 日, so an eighth entry would go past
     * the array.
     */
    private val weekDayNames = arrayOf("一", "二", "三", "四", "五", "六", "日")
    /**
     * Zero leaves the inflated layout width alone; any positive value overrides it on every bind.
     */
    private var itemWidth = 0

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        private val studyDurationIcon: ImageView by lazy {
            itemView.findViewById<ImageView>(R.id.iv_study_duration)
        }
        private val dayText: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_day) }

        private val clickListener: View.OnClickListener = View.OnClickListener { v ->
            // The day is read at the cell's position at click time; a cell without one (removed,
            // or not laid out since setData) ignores the click.
            val position = this.bindingAdapterPosition
            if (position == RecyclerView.NO_POSITION) return@OnClickListener
            itemClickListener?.onItemClick(v, list[position], position, position)
        }

        init {
            itemView.setOnClickListener(clickListener)
        }

        // the lazy properties above already take the JVM names getStudyDurationIcon/getDayText
        @JvmName("studyDurationIconView")
        fun getStudyDurationIcon(): ImageView {
            return studyDurationIcon
        }
        @JvmName("dayTextView")
        fun getDayText(): TextView {
            return dayText
        }
    }

    /**
     * Triggers a full rebind because the width is only applied inside onBindViewHolder.
     */
    fun setItemWidth(width: Int) {
        this.itemWidth = width
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val durationData = list[position]
        // Zero or negative values count as no study for that day.
        if (durationData.getValue() > 0) {
            vh.getStudyDurationIcon().isSelected = true
            vh.getDayText().setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.color_333333))
        } else {
            vh.getStudyDurationIcon().isSelected = false
            vh.getDayText().setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.color_8C8C8C))
        }
        vh.getDayText().text = weekDayNames[position]
        // Reuses the layout params created at inflation against the parent, changing only their
        // width.
        if (itemWidth > 0) {
            val lp = holder.itemView.layoutParams
            lp.width = itemWidth
            holder.itemView.layoutParams = lp
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Pads use the horizontal cell layout; other devices use the default one.
        if (DeviceUtils.isPad(parent.context)) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_profile_sutdy_duration_list_horizontal, parent, false)
            return VH(view)
        }
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_profile_sutdy_duration_list, parent, false)
        return VH(view)
    }

    /**
     * Single view type; the layout chosen in onCreateViewHolder depends only on the device.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    /**
     * Replaces every cell; labels come from position, so the data should start with the weekday
     * meant for 一.
     */
    fun setData(d: List<StudyDurationDataBean>) {
        list.clear()
        list.addAll(d)
        notifyDataSetChanged()
    }
}
