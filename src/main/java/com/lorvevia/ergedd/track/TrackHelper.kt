package com.lorvevia.ergedd.track

import com.blankj.utilcode.util.AppUtils
import com.lorvevia.ergedd.util.ChannelUtils
import java.net.URLEncoder

/**
 * The tracking context. Screens record here what the user tapped last (page, tab, position, ...)
 * and which page is shown; the following events read it back as their source, and
 * getTrackParams() carries the whole context as one value. Names go into event values encoded by
 * formatName.
 */
object TrackHelper {

    private val context = LinkedHashMap<String, String>()
    private var shownPage: String? = null
    private var enteredPage: String? = null

    private fun put(key: String, value: Any?) {
        if (value == null) {
            context.remove(key)
        } else {
            context[key] = value.toString()
        }
    }

    /**
     * A name as it goes into an event value: URL-encoded, and "" for none.
     */
    fun formatName(name: String?): String {
        if (name.isNullOrEmpty()) {
            return ""
        }
        return URLEncoder.encode(name, "UTF-8")
    }

    /**
     * The recorded context as "key=value" pairs joined by "&", or null when nothing is recorded.
     */
    fun getTrackParams(): String? {
        if (context.isEmpty()) {
            return null
        }
        return context.entries.joinToString("&") { it.key + "=" + formatName(it.value) }
    }

    // ---- what was tapped ----

    fun setPage(page: String?) = put("page", page)

    fun setPageName(pageName: String?) = put("page_name", pageName)

    fun getPageName(): String? = context["page_name"]

    fun setPageTitle(pageTitle: String?) = put("page_title", pageTitle)

    fun setPageType(pageType: String?) = put("page_type", pageType)

    fun getPageType(): String? = context["page_type"]

    fun setEntrance(entrance: String?) = put("entrance", entrance)

    fun setType(type: String?) = put("type", type)

    fun setPosition(position: Int) = put("position", position)

    fun setIndex(index: Int) = put("index", index)

    fun setName(name: String?) = put("name", name)

    fun setSource(source: String?) = put("source", source)

    fun getSource(): String? = context["source"]

    /**
     * Where in the source the tap was: its position, else its index.
     */
    fun getSourceDetail(): String? = context["position"] ?: context["index"]

    fun setKeyword(keyword: String?) = put("keyword", keyword)

    fun setTabId(tabId: Int) = put("tab_id", tabId)

    fun getTabId(): Int = context["tab_id"]?.toInt() ?: 0

    fun setTabPosition(tabPosition: Int) = put("tab_position", tabPosition)

    fun setTabName(tabName: String?) = put("tab_name", tabName)

    fun getTabName(): String? = context["tab_name"]

    fun setSheetType(sheetType: Int) = put("sheet_type", sheetType)

    fun getSheetType(): Int = context["sheet_type"]?.toInt() ?: 0

    fun formatSourceType(sourceType: Int): String = sourceType.toString()

    fun setSheetName(sheetName: String?) = put("sheet_name", sheetName)

    fun setLoginFrom(loginFrom: String?) = put("login_from", loginFrom)

    // ---- pages shown and entered ----

    /**
     * A page is now shown.
     */
    fun markShow(page: String?) {
        shownPage = page
    }

    /**
     * The page marked shown last: read before marking the next one, it is that page's source.
     */
    fun getPageId(): String? = shownPage

    /**
     * A page was left through an entry on it (e.g. "feedback_mine").
     */
    fun markEnter(page: String?) {
        enteredPage = page
    }

    fun getLastPage(): String? = enteredPage

    // ---- app ----

    fun getVersionName(): String = AppUtils.getAppVersionName()

    fun getChannel(): String = ChannelUtils.getChannel()
}
