/*
 * Works in two steps. The static show asks the server through getFreeVipStatus and builds a dialog
 * only when the reply is non-null, show_dialog is set and the activity is not finishing. onCreate
 * sets the layout, hides the message when showFreeMsg is false and attaches the show and dismiss
 * listeners. Showing logs a tracking event with FreeVipController's source and page key, then
 * calls onShow. Dismissing sends deleteFreeVipDialog, ignores its outcome and calls onDismiss.
 */
package com.lorvevia.ergedd.view.freevip

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import com.brironix.ergedd.api.ApiFactory
import com.brironix.ergedd.api.service.AccountApiService
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.api.ApiErrorMessage
import com.lorvevia.ergedd.api.BaseApiListener
import com.lorvevia.ergedd.data.FreeVipCheckResp
import com.lorvevia.track.TrackSdk

/**
 * The free-VIP notice for a user who has just signed in, when the server says to show it
 * (free_vip_status); it grants nothing. Closing it tells the server the dialog was seen
 * (free_vip_dialog). When there is nothing to show, or the check fails, the callback's onDismiss
 * runs at once.
 */
class FreeVipDialog(
    activity: Activity,
    private val showFreeMsg: Boolean,
    private val callback: Callback?
) : Dialog(activity) {

    interface Callback {
        fun onShow()
        fun onDismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_free_vip)
        // Only the message line is hidden; the rest of the layout still shows.
        if (!showFreeMsg) {
            findViewById<TextView>(R.id.free_vip_message).visibility = View.GONE
        }
        // The confirm button only dismisses the dialog, which leaves the server call and the
        // callback to the dismiss listener.
        findViewById<View>(R.id.free_vip_confirm).setOnClickListener { dismiss() }
        // onCreate runs during the first show() call, so these listeners are attached before the
        // show event fires.
        setOnShowListener {
            TrackSdk.onEvent("function_show", "free_vip.show", FreeVipController.source, FreeVipController.pageKey, null)
            callback?.onShow()
        }
        setOnDismissListener {
            // Both results of the server call are ignored. callback.onDismiss runs right after the
            // request is queued and does not wait for the reply.
            ApiFactory.create(AccountApiService::class.java).deleteFreeVipDialog()
                .enqueue(object : BaseApiListener<Any>() {
                    override fun onApiSuccess(result: Any?) {}

                    override fun onApiFailure(error: ApiErrorMessage?) {}
                })
            callback?.onDismiss()
        }
    }

    companion object {
        @JvmStatic
        fun show(activity: Activity, showFreeMsg: Boolean, callback: Callback?) {
            ApiFactory.create(AccountApiService::class.java).getFreeVipStatus()
                .enqueue(object : BaseApiListener<FreeVipCheckResp>() {
                    override fun onApiSuccess(result: FreeVipCheckResp?) {
                        // The reply arrives asynchronously, so the activity may be finishing by
                        // then. In that case, as with a null reply or show_dialog being false, the
                        // dialog is not created and onDismiss is called instead.
                        if (result == null || !result.show_dialog || activity.isFinishing) {
                            callback?.onDismiss()
                            return
                        }
                        FreeVipDialog(activity, showFreeMsg, callback).show()
                    }

                    override fun onApiFailure(error: ApiErrorMessage?) {
                        callback?.onDismiss()
                    }
                })
        }
    }
}
