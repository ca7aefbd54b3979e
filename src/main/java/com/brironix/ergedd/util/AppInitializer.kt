/*
 * Starts the app's third-party SDKs in two stages. preInitSdks runs the Umeng, Track and push
 * pre-init steps. onUserAgreed does the rest only once the key_user_agreement flag is set in
 * Preferences: it asks the ZX SDK for an OAID when none is stored, fully initialises Umeng and
 * Track, sets up Attribution, then loads the remote app configs and refreshes the login.
 * Attribution callbacks are relayed into Track as "apptrack" events, and an OAID that arrives is
 * written to both DeviceUtils and the Attribution SDK's SpUtil.
 */
package com.brironix.ergedd.util

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import com.igexin.sdk.PushManager
import com.google.gson.JsonObject
import com.brironix.ergedd.api.Api
import com.lorvevia.ergedd.AppContext
import com.lorvevia.ergedd.Preferences
import com.lorvevia.ergedd.api.ApiErrorMessage
import com.lorvevia.ergedd.api.BaseApiListener
import com.lorvevia.ergedd.event.ConfigChangeEvent
import com.lorvevia.ergedd.util.ChannelUtils
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.LogUtil
import com.lorvevia.ergedd.util.LoginHelper
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.track.TrackConfig
import com.lorvevia.track.TrackSdk
import com.minyea.attribution.AttributionConfig
import com.minyea.attribution.AttributionSdk
import com.minyea.attribution.listener.AttributionListener
import com.minyea.attribution.util.SpUtil
import com.brironix.ergedd.data.constant.BaasConstants
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.zx.sdk.api.Callback
import com.zx.sdk.api.ZXApi
import com.zx.sdk.api.ZXID
import com.zx.sdk.api.ZXIDListener
import com.zx.sdk.api.ZXManager
import de.greenrobot.event.EventBus

/**
 * 集中初始化：预初始化（Umeng、Track、推送）与用户同意隐私协议后的初始化（OAID、Umeng、Track、Attribution、远程配置、登录刷新）。
 */
object AppInitializer {

    /**
     * One key shared by the Umeng pre-init and the full Umeng init.
     */
    private const val DEFAULT_APP_KEY = "YOUR_UMENG_APP_KEY"

    @JvmStatic
    fun preInitSdks(application: Application) {
        preInitUmeng(application)
        preInitTrack(application)
        preInitPush(application)
    }

    @JvmStatic
    private fun preInitUmeng(application: Application) {
        UMConfigure.preInit(application, DEFAULT_APP_KEY, ChannelUtils.getChannel(application))
        UMConfigure.setLogEnabled(false)
    }

    /**
     * Covers only Umeng and Track; Attribution and the OAID lookup are started separately by
     * onUserAgreed.
     */
    @JvmStatic
    fun initSdks(application: Application) {
        initUmeng(application)
        initTrack(application)
    }

    fun fetchOaid(context: Context) {
        var deviceOAID = DeviceUtils.getOaid()
        // The ZX lookup runs only while no OAID is stored; once OaidCallback saves one, later
        // calls skip it.
        if (TextUtils.isEmpty(deviceOAID)) {
            // createZxApi returns null on any setup failure, and both ?. calls below are then
            // skipped.
            val zxApi = createZxApi(context)
//            获取OAid
            zxApi?.getOpenID(OaidCallback(context, deviceOAID), context)
//            获取internal设备id
            zxApi?.getZXID(ZxidCallback())
        }
    }

    private fun initTrack(application: Application) {
        TrackSdk.init(
            application,
            TrackConfig.Builder()
                .setDeviceId(DeviceUtils.getDeviceId())
                .setLogEnable(false)
                .build()
        )
    }

    private fun initUmeng(application: Application) {
        UMConfigure.init(
            application,
            DEFAULT_APP_KEY,
            ChannelUtils.getChannel(application),
            UMConfigure.DEVICE_TYPE_PHONE, null
        )
        // In manual page mode Umeng does not record page views by itself, so screens have to
        // report them.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL)
    }

    @JvmStatic
    fun initAttribution(application: Application) {
        AttributionSdk.init(
            application,
            AttributionConfig.Builder()
                .setAppId(BaasConstants.MY_ATTRIBUTE_APP_ID)
                .setChannel(ChannelUtils.getChannel())
                .setUserId(DeviceUtils.getDeviceId())
                .setCertPath("com.lorvevia.hula.cert.pem")
                .setUseHuaweiAttribute(true)
                .setLog(false)
                .setAttributionListener(object : AttributionListener {
                    // Only a non-empty channel is passed on to Track.
                    override fun onAttrSuccess(channel: String?) {
                        if (!TextUtils.isEmpty(channel)) {
                            TrackSdk.setAttributeChannel(channel)
                        }
                    }

                    override fun onEventSuccess(eventType: String) {
                        val attributeType = AttributionSdk.getAttributionManger().getAttributeType()
                        // Turns the attribution type into the affect value: 0 gives "new", 1 gives
                        // "active", and any other type ends the handler without reporting.
                        val affect = when (attributeType) {
                            0 -> "new"
                            1 -> "active"
                            else -> ""
                        }
                        if (affect == "") {
                            return
                        }
                        // Only four callback names map to a Track event, and any other name
                        // returns early; for example type 1 with "next_day_open_callback" sends
                        // onEvent("apptrack", "retention", "active").
                        val activationType = when (eventType) {
                            "register_callback" -> "login"
                            "next_day_open_callback" -> "retention"
                            "day_7_pay_callback" -> "pay"
                            "play_callback" -> "play"
                            else -> ""
                        }
                        if (activationType == "") {
                            return
                        }
                        val appId = "apptrack"
                        TrackSdk.onEvent(
                            appId,
                            activationType,
                            affect
                        )
                    }

                    override fun onEventFail(error: String?) {}

                    override fun onAttrFail(error: String?) {}
                })
                .setPrivacyPolicyListener {
                    // The SDK checks this whenever it needs consent, so it always follows the
                    // current agreement flag.
                    Preferences.getInstance(application).isFlagSet("key_user_agreement")
                }
                .build()
        )
    }

    @JvmStatic
    fun onUserAgreed(application: Application, defaultInit: Boolean) {
        val pref = Preferences.getInstance(application)
        val hasAgreed = pref.isFlagSet("key_user_agreement")
        // Without the agreement flag nothing beyond the pre-init is started; the method can be
        // called again once the user agrees.
        if (!hasAgreed) {
            return
        }
        // The OAID request starts before the SDKs are initialised, and its answer comes back later
        // through OaidCallback.
        fetchOaid(application)
        initSdks(application)
        initAttribution(application)
        runStartupTasks(application)
    }

    class OaidCallback(private val context: Context, private val deviceOAID: String?) :
        Callback {
        override fun onFailed(p: Int, err: String?) {
            LogUtil.i("InitHelper", "卓信获取到的oaid 错误码:i$p" + "错误信息：" + err);
        }

        override fun onSuccess(oaid: String?) {
            LogUtil.i("InitHelper", "卓信获取到的oaid:" + oaid);
            // A null or empty oaid is logged but not stored, so the next fetchOaid asks again.
            if (!TextUtils.isEmpty(oaid)) {
                DeviceUtils.setOaid(oaid)
                SpUtil.getInstance(context).setOaidMSA(oaid)
            }
        }
    }

    class ZxidCallback : ZXIDListener {
        override fun onSuccess(zxid: ZXID) {
            LogUtil.i(
                "InitHelper",
                "卓信获取到的zxid:" + zxid.value + "zxid:" + zxid.openid
            )
        }

        override fun onFailed(p0: Int, p1: String?) {

        }

    }

    private fun createZxApi(context: Context): ZXApi? {
        try {
            // Reads ZX_APPID from the manifest meta-data; if the metadata bundle is missing, the
            // exception is caught below and null is returned.
            val info = context.packageManager.getApplicationInfo(
                context.packageName, PackageManager.GET_META_DATA
            )
            val appId = info.metaData.getString("ZX_APPID")
            val zxApi = ZXManager.newSDK(appId)
            if (zxApi != null) {
                // The SDK is initialised with AppContext.getContext(), not with the context
                // argument.
                zxApi.init(AppContext.getContext())
            }
            return zxApi
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private fun preInitPush(application: Application) {
        PushManager.getInstance().preInit(application)
    }

    private fun preInitTrack(application: Application) {
        TrackSdk.preInit(application, BaasConstants.MY_TRACK_APP_ID, ChannelUtils.getChannel(application))
    }

    private fun runStartupTasks(application: Application) {
        fetchAppConfigs(application)

        // fetchAppConfigs is sent whether or not anyone is signed in, while the login refresh runs
        // only for a signed-in user.
        if (Utility.isLogin()) {
            LoginHelper.refresh(null)
        }
    }

    /**
     * Stores the server's settings for ConfigUtils and, when they changed, tells the home and
     * profile pages. A failed request leaves the stored settings as they were.
     */
    private fun fetchAppConfigs(application: Application) {
        Api.getService().getAppConfigs().enqueue(object : BaseApiListener<JsonObject?>() {
            override fun onApiSuccess(data: JsonObject?) {
                val preferences = Preferences.getInstance(application)
                // Configs are compared by their JSON string, so a payload equal to the stored one
                // neither rewrites it nor posts ConfigChangeEvent, and a null payload is ignored.
                if (data != null && data.toString() != preferences.getAppConfigsKey()) {
                    preferences.setAppConfigsKey(data.toString())
                    EventBus.getDefault().post(ConfigChangeEvent())
                }
            }

            override fun onApiFailure(error: ApiErrorMessage?) {}
        })
    }
}
