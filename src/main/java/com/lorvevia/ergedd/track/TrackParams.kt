package com.lorvevia.ergedd.track

/**
 * Where the user is in the home screens, for tracking: the tab and page shown now, and the module,
 * category and coding ("a_1": row letter, 1-based item) of the last tap in them.
 */
object TrackParams {

    private var tabId = 0
    private var tabName: String? = null
    private var currentTab: String? = null
    private var currentPage: String? = null
    private var sourcePage: String? = null
    private var pageName: String? = null
    private var module: String? = null
    private var categoryId = 0
    private var categoryName: String? = null
    private var groupCoding: Char? = null
    private var sortCoding = 0
    private var loginSource: String? = null

    fun formatName(name: String?): String = TrackHelper.formatName(name)

    fun setTabId(tabId: Int) {
        this.tabId = tabId
    }

    fun getTabId(): Int = tabId

    fun setTabName(tabName: String) {
        this.tabName = tabName
    }

    fun getTabName(): String? = tabName

    /**
     * The bottom tab now shown; it is the page source of the next navigation click.
     */
    @JvmStatic
    fun setCurrentTab(tab: String) {
        currentTab = tab
    }

    @JvmStatic
    fun getPageSource(): String = currentTab ?: ""

    /**
     * A page is now shown; the page shown before becomes the source page.
     */
    fun setCurrentPage(page: String) {
        if (page != currentPage) {
            sourcePage = currentPage
            currentPage = page
        }
    }

    fun getSourcePage(): String? = sourcePage

    fun setPageName(pageName: String) {
        this.pageName = pageName
    }

    fun setModule(module: String) {
        this.module = module
    }

    fun setCategoryId(categoryId: Int) {
        this.categoryId = categoryId
    }

    fun setCategoryName(categoryName: String) {
        this.categoryName = categoryName
    }

    fun setGroupCoding(groupCoding: Char) {
        this.groupCoding = groupCoding
    }

    fun setSortCoding(sortCoding: Int) {
        this.sortCoding = sortCoding
    }

    fun setLoginSource(loginSource: String) {
        this.loginSource = loginSource
    }

    /**
     * The last tap as "module_coding" (e.g. "sort_a_1"), or null before any.
     */
    fun getSource(): String? {
        val tapped = module ?: return null
        return if (groupCoding == null) tapped else tapped + "_" + groupCoding + "_" + sortCoding
    }
}
