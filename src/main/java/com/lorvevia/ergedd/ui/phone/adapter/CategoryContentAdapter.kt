/*
 * Shows category names as selectable chips and keeps one of them highlighted. The adapter does not
 * store the highlight itself. Every OptionData carries the same selectedIndex, and a row is drawn
 * as selected when its position equals that index. A tap rewrites selectedIndex on every item,
 * rebinds only the old and new selected rows, and then reports the tap to the ItemClickListener.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.Preferences
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.OptionData
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.Utility

class CategoryContentAdapter : RecyclerView.Adapter<CategoryContentAdapter.CategoryViewHolder>() {
    var listener: ItemClickListener? = null
    val items = ArrayList<OptionData>()

    /**
     * Kept apart from the highlight. It starts at 0, only setSelectedPosition changes it, and a
     * tap never does. Its value is only passed on to the listener as the third argument.
     */
    private var selectedPosition = 0

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val item = items[position]
        holder.categoryText.text = item.name

        if (position == item.selectedIndex) {
            // In child mode, selected and unselected rows share the dark text colour, so only the
            // background drawable marks the selection. Outside child mode the selected row's text
            // also turns blue.
            if (Preferences.getInstance(holder.itemView.context).isMainPageChildMode) {
                holder.categoryBg.minimumWidth = Utility.dp2px(71)
                holder.categoryBg.setBackgroundResource(R.drawable.shape_child_category_selected)
                holder.categoryText.setTextColor(holder.itemView.context.resources.getColor(R.color.color_2E2E2E))
            } else {
                holder.categoryBg.setBackgroundResource(R.drawable.shape_radius_10_ef)
                holder.categoryText.setTextColor(holder.itemView.context.resources.getColor(R.color.color_007AFF))
            }
        } else {
            if (Preferences.getInstance(holder.itemView.context).isMainPageChildMode) {
                holder.categoryBg.minimumWidth = Utility.dp2px(71)
                holder.categoryBg.setBackgroundResource(R.drawable.shape_child_category_unselect)
                holder.categoryText.setTextColor(holder.itemView.context.resources.getColor(R.color.color_2E2E2E))
            } else {
                holder.categoryBg.setBackgroundResource(R.color.transparent)
                holder.categoryText.setTextColor(holder.itemView.context.resources.getColor(R.color.color_2E2E2E))
            }
        }
        // Re-attaches the holder's own listener, the same one set in init, so taps are always
        // routed through this holder.
        holder.itemView.setOnClickListener(holder.clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        // Tablets get a different item layout. Both layouts must provide category_bg and
        // category_text for the holder's lookups.
        if (DeviceUtils.isPad(parent.context)) {
            val root = LayoutInflater.from(parent.context).inflate(R.layout.item_cagegory_content_horizontal, parent, false)
            return CategoryViewHolder(root)
        } else {
            val root = LayoutInflater.from(parent.context).inflate(R.layout.item_cagegory_content, parent, false)
            return CategoryViewHolder(root)
        }

    }

    fun setItems(items: List<OptionData>) {
        this.items.clear()
        this.items.addAll(items)
        this.notifyDataSetChanged()
    }

    inner class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val categoryBg by lazy { view.findViewById<RelativeLayout>(R.id.category_bg) }
        val categoryText by lazy { view.findViewById<TextView>(R.id.category_text) }
        val clickListener = View.OnClickListener { view ->
            onItemClick(this@CategoryContentAdapter, this@CategoryViewHolder, view)
        }

        init {
            view.setOnClickListener(clickListener)
        }

        private fun onItemClick(adapter: CategoryContentAdapter, holder: CategoryViewHolder, v: View) {
            // Reads the previous selection before it is overwritten. For example, with row 2
            // highlighted and a tap on row 5, every item becomes 5 and rows 2 and 5 are rebound.
            val old = adapter.items[position].selectedIndex
            adapter.items.forEach {
                it?.selectedIndex = position
            }
            adapter.notifyItemChanged(old)
            adapter.notifyItemChanged(position)
            adapter.listener?.onItemClick(v, adapter.items[position], adapter.getSelectedPosition(), position)
        }

    }

    fun setSelectedPosition(position: Int) {
        this.selectedPosition = position
    }

    fun getSelectedPosition(): Int {
        return this.selectedPosition
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
