/*
 * Computes each item's offsets from its adapter position alone. It assumes every item fills one
 * span and that a grid of spanCount columns fills row by row. Each column's share of the
 * horizontal spacing is split between its left and right sides so that every column gets the same
 * total offset, and therefore the same width.
 */
package com.lorvevia.ergedd.view.recyclerview.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing in a grid: horizontalSpacing between columns, verticalSpacing between rows, and
 * the same around the edges when includeEdge is set.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int horizontalSpacing;
    private final int verticalSpacing;
    private final boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int horizontalSpacing, int verticalSpacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A negative position (NO_POSITION) means the view has no adapter position, for example
        // while it is being removed. The offsets are then left unchanged.
        if (position < 0) {
            return;
        }
        int column = position % spanCount;
        if (includeEdge) {
            // For example, with spacing 30 and 3 spans, left/right come out as 30/10, 20/20 and
            // 10/30. Every column totals 40, and each gap between columns is 10 + 20 = 30.
            outRect.left = horizontalSpacing - column * horizontalSpacing / spanCount;
            outRect.right = (column + 1) * horizontalSpacing / spanCount;
            // Only the first row gets top spacing. Every row gets bottom spacing, so the gap
            // between rows is exactly verticalSpacing.
            if (position < spanCount) {
                outRect.top = verticalSpacing;
            }
            outRect.bottom = verticalSpacing;
        } else {
            // For example, with spacing 30 and 3 spans, left/right come out as 0/20, 10/10 and
            // 20/0. Every column totals 20, and each inner gap is 30.
            outRect.left = column * horizontalSpacing / spanCount;
            outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount;
            // Every row except the first gets spacing above it, which places verticalSpacing
            // between rows and none at the outer edges.
            if (position >= spanCount) {
                outRect.top = verticalSpacing;
            }
        }
    }
}
