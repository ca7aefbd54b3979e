/*
 * Overrides only measuring: the view's height comes from the measured width and the drawable's
 * intrinsic aspect ratio. When there is no drawable, or its intrinsic size is not positive, the
 * standard ImageView measuring applies.
 */
package com.lorvevia.ergedd.view.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView whose height follows its width in the aspect ratio of its image.
 */
public class AspectRatioImageView extends AppCompatImageView {

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // Drawables without an intrinsic size, such as a color drawable, report -1. This guard
        // also prevents a division by zero below.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // heightMeasureSpec is ignored here. The multiplication comes before the integer division
        // to keep precision. For example, width 300 with a 1600×900 image gives 300 × 900 / 1600 =
        // 168.
        int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        setMeasuredDimension(width, height);
    }
}
