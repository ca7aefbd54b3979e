package com.lorvevia.ergedd.util

import android.text.TextUtils
import com.lorvevia.ergedd.AppContext
import com.lorvevia.ergedd.Preferences
import org.json.JSONObject

/**
 * 远程配置: values come from the app configs stored in Preferences (a JSON object of key to
 * value); a key that is missing there, or a store that can't be read, gives the local default.
 */
object ConfigUtils {

    private fun configs(): JSONObject? {
        val json = Preferences.getInstance(AppContext.getContext()).getAppConfigsKey()
        if (TextUtils.isEmpty(json)) {
            return null
        }
        return try {
            JSONObject(json)
        } catch (e: Exception) {
            null
        }
    }

    fun getString(key: String, def: String): String {
        val configs = configs()
        return if (configs != null && configs.has(key)) configs.optString(key, def) else def
    }

    fun getInt(key: String, def: Int): Int {
        val configs = configs()
        return if (configs != null && configs.has(key)) configs.optInt(key, def) else def
    }
}
