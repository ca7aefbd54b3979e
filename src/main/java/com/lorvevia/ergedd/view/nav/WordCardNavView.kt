package com.lorvevia.ergedd.view.nav

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * The word-card screen's tab strip: FilmListNavView's tabs, hidden in full screen.
 */
class WordCardNavView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FilmListNavView(context, attrs, defStyleAttr) {

    fun update(fullscreen: Boolean) {
        visibility = if (fullscreen) View.GONE else View.VISIBLE
    }
}
