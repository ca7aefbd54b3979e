/*
 * Shows a row of plan levels, one card per PlanDataBean, and marks as current the one whose code
 * matches currentGradeCode. updateData replaces the list and the code together, while setGradeCode
 * changes only the code, and both trigger a full rebind. On each bind, onBindViewHolder sizes the
 * item, chooses the selected or normal card set, then tints both sets by position. Pad devices get
 * their own item layout, a taller height and a wider first-item margin. Taps go through each
 * holder's listener to itemClickListener with the tapped item and its positions.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.PlanDataBean
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.Utility

class LevelAdapter : RecyclerView.Adapter<LevelAdapter.VH>() {
    /**
     * Backing list read by every bind and every click; replace it through updateData so the
     * adapter is notified.
     */
    val items = ArrayList<PlanDataBean>()
    var itemClickListener: ItemClickListener? = null
    /**
     * Code of the plan shown as current; while it is empty, the item at position 0 is shown as
     * current instead.
     */
    var currentGradeCode = ""


    /**
     * Picks the layout by device type, so both layouts must contain every view id that VH looks
     * up.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {

        if (DeviceUtils.isPad(parent.context)) {
            return VH(LayoutInflater.from(parent.context).inflate(R.layout.item_home_level_horizontal, parent, false))
        }
        return VH(LayoutInflater.from(parent.context).inflate(R.layout.item_home_level, parent, false))
    }

    /**
     * Positions 0 to 5 each get their own pair of colours, and every position from 6 on shares the
     * last pair. colorStr tints the two main cards and colorBg the four label cards, in both the
     * normal and the selected set, so the hidden set is already coloured when the selection moves.
     */
    fun setLevelColors(position: Int, holder: VH) {
        val colorStr: Int
        val colorBg: Int
        when (position) {
            0 -> {
                colorStr = R.color.color_96CEEF
                colorBg = R.color.color_3396ceef
            }
            1 -> {
                colorStr = R.color.color_7EE5E1
                colorBg = R.color.color_337ee5e1
            }
            2 -> {
                colorStr = R.color.color_7BEE9F
                colorBg = R.color.color_337bee9f
            }
            3 -> {
                colorStr = R.color.color_89E750
                colorBg = R.color.color_3389e750
            }
            4 -> {
                colorStr = R.color.color_F3EB14
                colorBg = R.color.color_33f3eb14
            }
            5 -> {
                colorStr = R.color.color_FF8834
                colorBg = R.color.color_33ff8834
            }
            else -> {
                colorStr = R.color.color_FF7350
                colorBg = R.color.color_33ff7350
            }
        }

        holder.cvNormal.setCardBackgroundColor(holder.itemView.context.resources.getColor(colorStr))
        holder.cvLansiLable.setCardBackgroundColor(holder.itemView.context.resources.getColor(colorBg))
        holder.cvNewCourseLable.setCardBackgroundColor(holder.itemView.context.resources.getColor(colorBg))
        holder.cvSelected.setCardBackgroundColor(holder.itemView.context.resources.getColor(colorStr))
        holder.cvLansiLableSelected.setCardBackgroundColor(holder.itemView.context.resources.getColor(colorBg))
        holder.cvLevelNewCourseLableSelected.setCardBackgroundColor(holder.itemView.context.resources.getColor(colorBg))
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val data = items[position]

        // New params are built on every bind so that a recycled holder which once showed position
        // 0 loses its extra left margin. On a phone, position 0 gets a 24dp left margin and any
        // other position 0dp, both 240dp tall.
        if (DeviceUtils.isPad(holder.itemView.context)) {
            var item_level = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    Utility.dp2px(283)
            )
            if (position == 0) {
                item_level.leftMargin = Utility.dp2px(28)
                holder.rlLevel.layoutParams = item_level
            } else {
                item_level.leftMargin = Utility.dp2px(0)
                holder.rlLevel.layoutParams = item_level
            }
        } else {
            var item_level = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    Utility.dp2px(240)
            )
            if (position == 0) {
                item_level.leftMargin = Utility.dp2px(24)
                holder.rlLevel.layoutParams = item_level
            } else {
                item_level.leftMargin = Utility.dp2px(0)
                holder.rlLevel.layoutParams = item_level

            }
        }

        // With currentGradeCode empty, position 0 is current and the other items are normal.
        // Otherwise an item is current only when its non-empty code equals currentGradeCode: code
        // "A" with currentGradeCode "A" is current, and an empty code past position 0 is normal.
        val planCode = data.code
        if (TextUtils.isEmpty(currentGradeCode) && position == 0) {
            bindSelectedItem(data, holder)
        } else if (TextUtils.isEmpty(planCode) || planCode != currentGradeCode) {
            bindNormalItem(data, holder)
        } else {
            bindSelectedItem(data, holder)
        }
        // Colouring depends only on position, not on whether the item is current.
        setLevelColors(position, holder)

        holder.itemView.setOnClickListener(holder.clickListener)
    }

    /**
     * The code is stored before notifying, so the rebind already compares against the new code.
     */
    fun updateData(data: List<PlanDataBean>, currentGradeCode: String) {
        this.currentGradeCode = currentGradeCode
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }


    /**
     * Shows the selected card and the current logo and hides the normal card; the texts go only
     * into the selected set's views.
     */
    fun bindSelectedItem(data: PlanDataBean, holder: VH) {
        holder.let {
            it.cvNormal.visibility = View.GONE
            it.cvSelected.visibility = View.VISIBLE
            it.currentLogo.visibility = View.VISIBLE

            it.tvLevelSelected.text = data.title
            it.tvLansiSelected.text = data.lexile_description
            it.tvLevelNewCourseSelected.text = data.ncs_description
        }
    }

    /**
     * Like bindSelectedItem, this sets all three visibilities, so a recycled holder never shows
     * both cards or a stale logo.
     */
    fun bindNormalItem(data: PlanDataBean, holder: VH) {
        holder.let {
            it.cvNormal.visibility = View.VISIBLE
            it.cvSelected.visibility = View.GONE
            it.currentLogo.visibility = View.GONE
            it.tvLevel.text = data.title
            it.tvLansi.text = data.lexile_description
            it.tvLevelNewCourse.text = data.ncs_description

        }
    }

    /**
     * Rebinds every row, so the previously current item reverts to the normal card.
     */
    fun setGradeCode(currentGradeCode: String) {
        this.currentGradeCode = currentGradeCode
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int =
            items.size

    /**
     * Each view is looked up on first access and then cached for the holder's lifetime.
     */
    inner class VH(view: View) :
            RecyclerView.ViewHolder(view) {
        val rlLevel by lazy { itemView.findViewById<RelativeLayout>(R.id.rl_level) }
        val cvNormal by lazy { itemView.findViewById<CardView>(R.id.cv_normal) }
        val tvLevel by lazy { itemView.findViewById<TextView>(R.id.tv_level) }
        val cvLansiLable by lazy { itemView.findViewById<CardView>(R.id.tv_lansi_lable) }
        val tvLansi by lazy { itemView.findViewById<TextView>(R.id.tv_lansi) }
        val cvNewCourseLable by lazy { itemView.findViewById<CardView>(R.id.tv_new_course_lable) }
        val tvLevelNewCourse by lazy { itemView.findViewById<TextView>(R.id.level_new_course) }

        val cvSelected by lazy { itemView.findViewById<CardView>(R.id.cv_selected) }
        val tvLevelSelected by lazy { itemView.findViewById<TextView>(R.id.tv_level_selected) }
        val cvLansiLableSelected by lazy { itemView.findViewById<CardView>(R.id.tv_lansi_lable_selected) }
        val tvLansiSelected by lazy { itemView.findViewById<TextView>(R.id.tv_lansi_selected) }
        val cvLevelNewCourseLableSelected by lazy { itemView.findViewById<CardView>(R.id.level_new_course_lable_selected) }
        val tvLevelNewCourseSelected by lazy { itemView.findViewById<TextView>(R.id.level_new_course_selected) }
        val currentLogo by lazy { itemView.findViewById<ImageView>(R.id.current_logo) }

        /**
         * Kept as a field so that onBindViewHolder can reattach the same listener instance.
         */
        val clickListener = View.OnClickListener { view -> onItemClicked(view) }

        init {
            itemView.setOnClickListener(clickListener)
        }

        /**
         * Looks up the item by the holder's position at tap time and passes it, with
         * bindingAdapterPosition and position, to itemClickListener. Nothing happens when no
         * listener is set.
         */
        private fun onItemClicked(view: View) {
            itemClickListener?.onItemClick(view, items[this@VH.position], this@VH.bindingAdapterPosition, this@VH.position)
        }
    }
}
