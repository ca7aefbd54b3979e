/*
 * Hosts one vertical RecyclerView filled by a HomeGameAdapter. setData hands the list, page index
 * and page name on to that adapter.
 */
package com.lorvevia.ergedd.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.data.GameDataBean
import com.lorvevia.ergedd.ui.phone.adapter.HomeGameAdapter

/**
 * Game row of the study page: the games one under another, each opening its link.
 */
class GameView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val adapter = HomeGameAdapter()

    init {
        val recyclerView = RecyclerView(context)
        // The default LinearLayoutManager orientation is vertical, so the games stack one under
        // another.
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        // The list takes the full width, and its height wraps the list's content.
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setData(list: List<GameDataBean>, pageIndex: Int, pageName: String?) {
        adapter.setData(list, pageIndex, pageName)
    }
}
