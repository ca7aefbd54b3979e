package com.brironix.ergedd.data.constant

/**
 * Apptrack 与 Attribution 的应用标识常量。
 */
object BaasConstants {

    // Apptrack 的应用标识
    const val MY_TRACK_APP_ID = "YOUR_TRACK_APP_ID"

    // Attribution 的应用标识
    const val MY_ATTRIBUTE_APP_ID = "YOUR_ATTRIBUTION_APP_ID"

}
