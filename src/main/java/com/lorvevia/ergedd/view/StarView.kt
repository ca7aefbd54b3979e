package com.lorvevia.ergedd.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.lorvevia.ergedd.data.BannerData
import com.lorvevia.ergedd.ui.phone.adapter.StudyPlanRecommondAdapter

/**
 * Star-sheet row of the study page: sheet cards in a horizontal list; a card opens its level
 * sheet, or its link for a banner card.
 */
class StarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val adapter = StudyPlanRecommondAdapter()

    init {
        addHorizontalList(adapter)
    }

    fun setData(list: List<BannerData>, pageIndex: Int, pageName: String?) {
        adapter.sheetType = pageIndex
        adapter.sheetName = pageName
        adapter.list.clear()
        adapter.list.addAll(list)
        adapter.notifyDataSetChanged()
    }
}
