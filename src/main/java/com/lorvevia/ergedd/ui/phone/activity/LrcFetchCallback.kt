/*
 * Handles the HTTP response for one lyrics download started by LrcActivity.loadLrc and passes the
 * text to that activity on the UI thread. The result is used only if the audio it was requested
 * for is still the one AudioService is playing.
 */
package com.lorvevia.ergedd.ui.phone.activity

import android.text.TextUtils

import com.lorvevia.ergedd.data.Audio
import com.lorvevia.ergedd.service.AudioService

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class LrcFetchCallback(private val audio: Audio, private val activity: LrcActivity) : Callback {

    override fun onFailure(call: Call, e: IOException) {

    }

    override fun onResponse(call: Call, response: Response) {
        // use closes the response on every way out, the early returns included.
        response.use {
            val current = AudioService.currentAudio() ?: return
            // A reply for a track that is no longer current is dropped, so stale lyrics never
            // replace those of the new track.
            if (audio.id != current.id) {
                return
            }

            if (response.code in 200..299) {
                // The body is read on OkHttp's thread, and only the UI update is posted back.
                val lrc = (response.body!!.string())
                if (!TextUtils.isEmpty(lrc)) {
                    activity.runOnUiThread { deliverLrc(activity, lrc) }
                }
            }
        }
    }

    private fun deliverLrc(activity: LrcActivity, lrc: String) {
        activity.setLrcText(lrc)
    }
}
