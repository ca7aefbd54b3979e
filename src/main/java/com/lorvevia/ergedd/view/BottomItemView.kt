/*
 * A bottom-bar button built from an inflated layout, with its icon and label taken from the view's
 * XML attributes. Selection and highlighting act on different children through separate calls, so
 * a caller switching tabs has to set both. The red dot's visibility is the only state kept for it,
 * and hasRedPoint reads it back.
 */
package com.lorvevia.ergedd.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lorvevia.ergedd.R

/**
 * One button of the main screen's bottom bar: an icon, a label and a red point. Selecting switches
 * the icon's state drawable; highlighting darkens and bolds the label.
 */
class BottomItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val iconView: ImageView
    private val textView: TextView
    private val redPointView: View

    init {
        // Attaching to this view puts the layout's children inside the LinearLayout, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_bottom_item, this, true)
        iconView = findViewById(R.id.bottom_item_icon)
        textView = findViewById(R.id.bottom_item_text)
        redPointView = findViewById(R.id.bottom_item_red_point)
        val a = context.obtainStyledAttributes(attrs, R.styleable.BottomItemView)
        iconView.setImageDrawable(a.getDrawable(R.styleable.BottomItemView_bottomItemIcon))
        textView.text = a.getString(R.styleable.BottomItemView_bottomItemText)
        a.recycle()
        // Every new item starts unselected and unhighlighted, whatever defaults the layout sets.
        unselect()
        unhighlight()
    }

    fun select() {
        iconView.isSelected = true
    }

    fun unselect() {
        iconView.isSelected = false
    }

    fun highlight() {
        textView.setTextColor(resources.getColor(R.color.color_2E2E2E))
        textView.setTypeface(null, Typeface.BOLD)
    }

    fun unhighlight() {
        textView.setTextColor(resources.getColor(R.color.color_999999))
        textView.setTypeface(null, Typeface.NORMAL)
    }

    fun hasRedPoint(): Boolean {
        return redPointView.visibility == View.VISIBLE
    }

    fun showRedPoint(show: Boolean) {
        // GONE rather than INVISIBLE, so a hidden dot takes no space.
        redPointView.visibility = if (show) View.VISIBLE else View.GONE
    }
}
