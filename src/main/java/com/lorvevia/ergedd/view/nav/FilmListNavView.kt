package com.lorvevia.ergedd.view.nav

import android.content.Context
import android.util.AttributeSet
import com.lorvevia.ergedd.data.CategoryTabBean
import com.ogaclejapan.smarttablayout.SmartTabLayout

/**
 * The home screen's tab strip. Each tab is labelled with the name of its CategoryTabBean from the
 * list given to setNabData, which must be set before setViewPager builds the tabs.
 */
open class FilmListNavView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SmartTabLayout(context, attrs, defStyleAttr) {

    private val nabData = ArrayList<Any?>()

    init {
        setCustomTabView { container, position, adapter ->
            val bean = nabData.getOrNull(position) as CategoryTabBean?
            createDefaultTabView(bean?.name ?: adapter.getPageTitle(position))
        }
    }

    fun setNabData(list: List<*>) {
        nabData.clear()
        nabData.addAll(list)
    }
}
