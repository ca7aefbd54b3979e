/*
 * Keeps a list of Mark positions and paints a dot for each one after the standard seek bar has
 * drawn itself. setMarks only replaces the list. updateMarks, clearMarks, showMarks and hideMarks
 * also invalidate the view so the change appears. Drawing maps each position linearly across the
 * padded width, scaled by getMax.
 */
package com.lorvevia.ergedd.view.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import java.util.ArrayList;

/**
 * A seek bar that draws small dots at marked progress values (the player's word cards).
 */
public class MarkSeekBar extends AppCompatSeekBar {

    /**
     * getMarks returns this same list. A change made through it appears after refreshMarks or the
     * next redraw.
     */
    private final ArrayList<Mark> marks = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean marksShown = true;

    /**
     * Delegates to the two-argument constructor, so the dot colour is set either way.
     */
    public MarkSeekBar(Context context) {
        this(context, null);
    }

    public MarkSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#FFD83D"));
    }

    /**
     * Copies the given marks into the bar's own list without redrawing. Call refreshMarks, or use
     * updateMarks, to show the change.
     */
    public void setMarks(ArrayList<Mark> marks) {
        this.marks.clear();
        this.marks.addAll(marks);
    }

    public void updateMarks(ArrayList<Mark> marks) {
        setMarks(marks);
        refreshMarks();
    }

    public void refreshMarks() {
        invalidate();
    }

    public void clearMarks() {
        marks.clear();
        invalidate();
    }

    public void showMarks() {
        marksShown = true;
        invalidate();
    }

    public void hideMarks() {
        marksShown = false;
        invalidate();
    }

    public ArrayList<Mark> getMarks() {
        return marks;
    }

    public boolean isMarksShown() {
        return marksShown;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws nothing when the marks are hidden or there are none. It also skips drawing when
        // max is zero or negative, which would make the division below meaningless.
        if (!marksShown || marks.isEmpty() || getMax() <= 0) {
            return;
        }
        // The radius is an eighth of the view height. For example, a 40px-high bar gets dots of
        // radius 5 centred at y = 20.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        float y = getHeight() / 2f;
        float radius = getHeight() / 8f;
        for (Mark mark : marks) {
            // For example, a content width of 400, a max of 1000 and a position of 250 place the
            // dot at the left padding plus 100. The float divisor keeps the fraction.
            float x = getPaddingLeft() + width * mark.position / (float) getMax();
            canvas.drawCircle(x, y, radius, paint);
        }
    }
}
