/*
 * Shows PlanDataBean entries as grade rows, each with a colored title, a description and a check
 * mark. The check mark appears on the row whose code equals selectedCode. The layout and the
 * background of the last row differ on pads, as decided by DeviceUtils.isPad. Row taps go to
 * listener with the entry and its positions. items is filled by callers, since no method here adds
 * to it.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.PlanDataBean
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.TextStyleUtil
import com.lorvevia.ergedd.util.Utility

class GradeAdapter: RecyclerView.Adapter<GradeAdapter.VH>() {
    val items = ArrayList<PlanDataBean>()
    /**
     * An empty value selects no row, because a row is marked only when its own code is non-empty.
     */
    var selectedCode = ""
    var listener: ItemClickListener? = null
    inner class VH(view: View): RecyclerView.ViewHolder(view) {
        val levelLayout: RelativeLayout by lazy { itemView.findViewById(R.id.rl_level) }
        val levelText: TextView by lazy { itemView.findViewById(R.id.level_text) }
        val levelDesc: TextView by lazy { itemView.findViewById(R.id.level_desc) }
        val levelBoundary: View by lazy { itemView.findViewById(R.id.level_boundary) }
        val levelSelect: ImageView by lazy { itemView.findViewById(R.id.level_select) }
        val clickListener = View.OnClickListener {
            listener?.onItemClick(it, items[position], bindingAdapterPosition, position)
        }

        init {
            // The typeface is set once per holder when it is created, not on each bind.
            levelText.typeface = Utility.getTypeface(itemView.context)
            itemView.setOnClickListener(clickListener)
        }

    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val data = items[position]
        // The highlight color cycles through Utility.gradeColors by position; for example, with 4
        // colors, position 5 uses index 1.
        holder.levelText.text = TextStyleUtil.colorText(data.title,holder.itemView.context.resources.getColor(R.color
            .color_2E2E2E),holder.itemView.context.resources.getColor(Utility.gradeColors[position % Utility
            .gradeColors.size]))
        holder.levelDesc.text = data.desc
        // INVISIBLE instead of GONE keeps the space for the mark, so the row layout does not shift
        // when the selection changes.
        if (!TextUtils.isEmpty(data.code) && data.code == selectedCode)
            holder.levelSelect.visibility = View.VISIBLE
        else
            holder.levelSelect.visibility = View.INVISIBLE
        // Only the last row gets a separate background, and a pad uses its horizontal version.
        // Every other row gets the normal background again, because recycled views may still carry
        // the last-row background.
        if (position == itemCount - 1) {
            if (DeviceUtils.isPad(holder.itemView.context)) {
                holder.levelLayout.setBackgroundResource(R.drawable.grade_last_item_background_horizontal)
            }else {
                holder.levelLayout.setBackgroundResource(R.drawable.grade_last_item_background)
            }
        }else {
            holder.levelLayout.setBackgroundResource(R.drawable.grade_item_background)
        }

        holder.itemView.setOnClickListener(holder.clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        var vh: VH
        // The row layout is chosen once per holder, based on whether the device is a pad.
        if (DeviceUtils.isPad(parent.context)) {
            vh = VH(LayoutInflater.from(parent.context).inflate(R.layout.item_home_grade_horizontal, parent, false))
        }else{
            vh = VH(LayoutInflater.from(parent.context).inflate(R.layout.item_home_grade, parent, false))
        }
        return vh
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
