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
        val recyclerView = RecyclerView(context)
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = adapter
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setData(list: List<BannerData>, pageIndex: Int, pageName: String?) {
        adapter.setData(list, pageIndex, pageName)
    }
}
