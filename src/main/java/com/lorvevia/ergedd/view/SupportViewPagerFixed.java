/*
 * Wraps ViewPager's two touch entry points in a catch for IllegalArgumentException, printing the
 * stack trace instead of letting the exception propagate.
 */
package com.lorvevia.ergedd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that drops the "pointerIndex out of range" IllegalArgumentException ViewPager throws
 * on some multi-touch sequences, instead of crashing.
 */
public class SupportViewPagerFixed extends ViewPager {

    public SupportViewPagerFixed(Context context) {
        super(context);
    }

    public SupportViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        // After a caught exception, the event is reported as not consumed.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        // After a caught exception, reports no interception, so the event goes on to the children.
        return false;
    }
}
