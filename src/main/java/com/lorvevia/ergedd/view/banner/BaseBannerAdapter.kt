/*
 * Base RecyclerView adapter for banner pages that holds its own list of items and leaves layout
 * choice, holder creation and binding to subclasses. onCreateViewHolder inflates the subclass's
 * layout and passes it to createItemViewHolder, and onBindViewHolder maps the position to an item
 * index, wires the page click and calls bindItemView. In loop mode with several items, the count
 * is huge and positions wrap, so paging seems endless.
 */
package com.lorvevia.ergedd.view.banner

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

abstract class BaseBannerAdapter<T, VH> : RecyclerView.Adapter<VH>() where VH : RecyclerView.ViewHolder {
    @JvmField var items = ArrayList<T>()
    @JvmField var loop = false
    @JvmField var pageClickListener: PageClickListener? = null
    /**
     * Copies the given elements into the existing list instead of keeping the caller's list.
     */
    fun setItems(items: List<T>) {
        this.items.clear()
        this.items.addAll(items)
    }

    fun setLoop(loop: Boolean) {
        this.loop = loop
    }

    fun setPageClickListener(pageClickListener: PageClickListener?) {
        this.pageClickListener = pageClickListener
    }

    // Maps an adapter position to an index in items; in loop mode positions wrap around.
    fun getRealPosition(position: Int): Int {
        val size = items.size
        if (size == 0) {
            return 0
        }
        // Example: with 3 items, position 7 gives (7 + 3) % 3 = 1; without loop the position is
        // returned unchanged.
        return if (loop) (position + size) % size else position
    }

    // In loop mode with more than one item the count is effectively unbounded.
    override fun getItemCount(): Int {
        val size = items.size
        return if (loop && size > 1) Int.MAX_VALUE else size
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val realPosition = getRealPosition(position)
        // Clicks report the item index, not the adapter position.
        holder.itemView.setOnClickListener { v ->
            dispatchClick(this, realPosition, v)
        }
        bindItemView(holder, items[realPosition], realPosition, items.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return createItemViewHolder(
                parent, LayoutInflater.from(parent.context).inflate(
                getLayoutId(viewType), parent, false
        ), viewType
        )
    }

    interface PageClickListener {
        fun onPageClick(position: Int)
    }

    abstract fun getLayoutId(viewType: Int): Int

    abstract fun createItemViewHolder(parent: ViewGroup, itemView: View, viewType: Int): VH

    abstract fun bindItemView(holder: VH, t: T?, position: Int, pageSize: Int)

    fun dispatchClick(adapter: BaseBannerAdapter<T, VH>, position: Int, v: View?) {
        adapter.pageClickListener?.onPageClick(position)
    }
}
