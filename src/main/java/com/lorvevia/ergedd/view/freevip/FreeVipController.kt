package com.lorvevia.ergedd.view.freevip

/**
 * Where a free-VIP offer was asked from: the source and page key set before a login that may end
 * in FreeVipDialog, and the page whose session is open. FreeVipDialog reports them with its events.
 */
class FreeVipController {

    class Session {
        var page: String? = null
            private set

        fun start(page: String) {
            this.page = page
        }

        fun stop(page: String) {
            if (page == this.page) {
                this.page = null
            }
        }
    }

    companion object {
        @JvmField
        val session = Session()

        var source: String = ""
        var pageKey: String = ""
    }
}
