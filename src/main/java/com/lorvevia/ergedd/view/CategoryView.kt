package com.lorvevia.ergedd.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.data.BannerData
import com.lorvevia.ergedd.ui.phone.adapter.HomeCategoryAdapter

/**
 * Category-tag row of the study page: the tags in a horizontal list, each opening its link.
 */
class CategoryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val adapter = HomeCategoryAdapter()

    init {
        addHorizontalList(adapter)
    }

    fun setData(list: List<BannerData>, pageIndex: Int, pageName: String?) {
        adapter.setData(list, pageIndex, pageName)
    }
}

/** Fills the row with a horizontal list of the adapter's items (StarView's row too). */
internal fun FrameLayout.addHorizontalList(adapter: RecyclerView.Adapter<*>) {
    val recyclerView = RecyclerView(context)
    recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    recyclerView.adapter = adapter
    addView(recyclerView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
}
