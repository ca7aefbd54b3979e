/*
 * Replaces LinearSnapHelper's distance calculation with a vertical-only one measured against the
 * centre of the attached RecyclerView.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * 将目标视图垂直吸附到RecyclerView的中间
 */
class CenterLinearSnapHelper : LinearSnapHelper() {
    /**
     * Needed for the list's height. Attaching null clears it.
     */
    private var recyclerView: RecyclerView? = null
    override fun attachToRecyclerView(recyclerView: RecyclerView?) {
        super.attachToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        val out = IntArray(2)
        if (layoutManager is LinearLayoutManager) {
            val targetHeight = targetView.height
            // Half the list height minus the target's centre. For example, height 1000, decorated
            // top 600 and target height 200 give 500 - 600 - 100 = -200. Other layout managers get
            // {0, 0}.
            val delta = (recyclerView?.getHeight() ?: 0) /2 - layoutManager.getDecoratedTop(targetView) - targetHeight / 2
            out[1] = delta
        }
        return out
    }
}
