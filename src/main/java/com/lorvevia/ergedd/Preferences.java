/*
 * Wraps two Android SharedPreferences files behind typed getters and setters, one pair per
 * setting, so callers never handle key strings or defaults themselves. Every value lives in the
 * user file except the device ID keys, which go to the app file. Writes use apply(), so the
 * in-memory value changes at once and the disk write happens later; setDeviceIdNew is the one
 * exception and commits synchronously. Several getters hide the stored flag unless User reports
 * the right membership level. A few methods do more than read: the today-study getter resets its
 * own counter on a new day, and the counters read, add and write back.
 */
package com.lorvevia.ergedd;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvevia.ergedd.data.OwnAlbumBean;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no mutable state of its own beyond the two preference handles, so every method reads from
 * or writes to the underlying files directly.
 */
public class Preferences {
    /**
     * Filled lazily by getInstance; it is public and non-final, so anything that assigns it
     * directly bypasses the synchronized check.
     */
    public static Preferences instance;
    /**
     * Per-user settings, counters and login data; almost every method here uses this file.
     */
    public final SharedPreferences userPrefs;
    /**
     * App-wide file, touched only by the device ID methods.
     */
    public final SharedPreferences appPrefs;

    /**
     * Shared by the increment, get and reset methods, so all three must keep using this field
     * rather than a literal.
     */
    public final String aiChatRemainCountKey = "key_ai_chat_remain_count";
    public final String aiCallRemainTimeKey = "key_ai_call_remain_time";

    /**
     * Synchronized so two threads cannot both see null and build two objects; only the first
     * caller's Context is used, and later arguments are ignored.
     */
    public static synchronized Preferences getInstance(Context context) {
        if (instance == null) {
            instance = new Preferences(context);
        }
        return instance;
    }

    /**
     * Public, so code can also build its own object outside the singleton; both objects then read
     * and write the same two named files.
     */
    public Preferences(Context context) {
        userPrefs = context.getSharedPreferences("duodian.user", Context.MODE_PRIVATE);
        appPrefs = context.getSharedPreferences("duodian.app", Context.MODE_PRIVATE);
    }

    // 自动朗读
    public boolean isAutoReading() {
        // Defaults to true, so auto reading is on until the user turns it off.
        return userPrefs.getBoolean("auto_reading_status", true);
    }

    // 自动朗读
    public void setAutoReading(boolean status) {
        userPrefs.edit().putBoolean("auto_reading_status", status).apply();
    }

    // 单词卡状态
    public void setWordCardOpen(boolean value) {
        userPrefs.edit().putBoolean("word_card_status", value).apply();
    }

    // 单词卡状态
    public boolean isWordCardOpen() {
        return userPrefs.getBoolean("word_card_status", false);
    }

    // 查找字幕状态
    public void setFindSubtitleStatus(boolean value) {
        userPrefs.edit().putBoolean("find_subtitle_status", value).apply();
    }

    // 查找字幕状态
    public boolean isFindSubtitle() {
        return userPrefs.getBoolean("find_subtitle_status", false);
    }

    // 无字幕状态
    public boolean isNoSubtitleStatus() {
        // Non-VIP users always get false here, while setNoSubtitleStatus still stores their
        // choice; the stored value becomes visible again once User.isVip() returns true.
        if (User.isVip() == false) {
            return false;
        }
        return userPrefs.getBoolean("no_subtitle_status", false);
    }

    // 无字幕状态
    public void setNoSubtitleStatus(boolean value) {
        setBooleanValue("no_subtitle_status", value);
    }

    // 精准学习
    public void setPrecisionLearning(boolean value) {
        setBooleanValue("precision_learning_status", value);
    }

    // 精准学习
    public boolean isPrecisionLearning() {
        // Same gating as the no-subtitle flag, but it requires the higher level that User.isSVip()
        // checks.
        if (User.isSVip() == false) {
            return false;
        }
        return userPrefs.getBoolean("precision_learning_status", false);
    }

    /**
     * Alias of isPrecisionLearning, so it carries the same SVIP gate.
     */
    public boolean isPrecisionLearningEnabled() {
        return isPrecisionLearning();
    }

    // 精准学习, called refinement by the player
    public boolean isRefinementOn() {
        // Alias as well; all these names read and write the one precision_learning_status key.
        return isPrecisionLearning();
    }

    public boolean isRefinementMode() {
        return isPrecisionLearning();
    }

    public void setRefinementOn(boolean value) {
        // Writes through setPrecisionLearning, so the value stays hidden from non-SVIP users on
        // read.
        setPrecisionLearning(value);
    }

    // 进入学习计划状态
    public void setEnterStudyPlanStatus(boolean value) {
        setBooleanValue("enter_study_plan_status", value);
    }

    // 进入学习计划状态
    public boolean isEnterStudyPlan() {
        return userPrefs.getBoolean("enter_study_plan_status", false);
    }

    // 设置布尔类型的值
    public void setBooleanValue(String key, boolean value) {
        // Generic writer to the user file; the flag setters route through it, and isFlagSet reads
        // the same keys back.
        userPrefs.edit().putBoolean(key, value).apply();
    }

    // 获取布尔类型的值
    public boolean isFlagSet(String key) {
        // Unset keys read as false, which matches the default of most flag getters above.
        return userPrefs.getBoolean(key, false);
    }

    // 设置长整型值
    public void setLongValue(String key, long value) {
        userPrefs.edit().putLong(key, value).apply();
    }

    // 推送scheme
    public String getPushScheme() {
        return userPrefs.getString("push_shceme", "");
    }

    // 设置推送scheme
    public void setPushScheme(String value) {
        userPrefs.edit().putString("push_shceme", value).apply();
    }

    // 推送scheme来源
    public String getPushSchemeSource() {
        return userPrefs.getString("push_shceme_source", "");
    }

    // 设置推送scheme来源
    public void setPushSchemeSource(String value) {
        userPrefs.edit().putString("push_shceme_source", value).apply();
    }

    // 当前播放的视频详情页面source
    public String getCurrentVideoSource() {
        return userPrefs.getString("sp_current_video_source_key", "");
    }

    // 设置当前播放的视频详情页面source
    public void setCurrentVideoSource(String value) {
        userPrefs.edit().putString("sp_current_video_source_key", value).apply();
    }

    // 设置应用配置信息
    public void setAppConfigsKey(String key) {
        userPrefs.edit().putString("sp_app_configs_key", key).apply();
    }

    // 获取应用配置信息
    public String getAppConfigsKey() {
        return userPrefs.getString("sp_app_configs_key", "");
    }

    // 设置是否开启个性化推荐
    public void setPersonalRecommend(boolean open) {
        userPrefs.edit().putBoolean("sp_open_personal_recommend", open).apply();
    }

    // 获取是否开启个性化推荐
    public boolean isPersonalRecommendOpen() {
        return userPrefs.getBoolean("sp_open_personal_recommend", true);
    }

    // 打开关闭推送
    public void setPushOpen(boolean status) {
        userPrefs.edit().putBoolean("sp_open_push", status).apply();
    }

    // 获取是否开启推送
    public boolean isPushOpen() {
        return userPrefs.getBoolean("sp_open_push", true);
    }

    // 设置是否显示字幕
    public void setSubtitleShow(boolean status) {
        userPrefs.edit().putBoolean("sp_show_subtitle_key", status).apply();
    }

    // 获取是否显示字幕
    public boolean isSubtitleEnabled() {
        return userPrefs.getBoolean("sp_show_subtitle_key", true);
    }

    // 字幕语言: the name of the chosen subtitle source, which the player's source switch stores
    public String getSubtitleLanguage() {
        // Returns the current video source value, so changing setCurrentVideoSource also changes
        // what callers see as the subtitle language.
        return getCurrentVideoSource();
    }

    // 字幕遮挡
    public boolean isSubtitleCoverEnabled() {
        return userPrefs.getBoolean("sp_subtitle_cover_key", false);
    }

    // 双行字幕
    public boolean isDoubleLineSubtitle() {
        return userPrefs.getBoolean("sp_double_line_subtitle_key", false);
    }

    // 自动选择双语字幕
    public boolean isSubtitleAutoSelect() {
        return userPrefs.getBoolean("sp_subtitle_auto_select_key", false);
    }

    // 进度条打点
    public boolean isSeekMarksEnabled() {
        return userPrefs.getBoolean("sp_seek_marks_key", true);
    }

    // 记住倍速
    public boolean isSpeedRemembered() {
        return userPrefs.getBoolean("sp_remember_speed_key", false);
    }

    // 播放器引导
    public boolean isGuideShowing() {
        return userPrefs.getBoolean("sp_player_guide_key", false);
    }

    public void setGuideShowing(boolean showing) {
        userPrefs.edit().putBoolean("sp_player_guide_key", showing).apply();
    }

    // 累计观看秒数
    public long getWatchSeconds() {
        return userPrefs.getLong("sp_watch_seconds_key", 0L);
    }

    public void setWatchSeconds(long seconds) {
        userPrefs.edit().putLong("sp_watch_seconds_key", seconds).apply();
    }

    // 获取设备唯一ID
    public String getDeviceId() {
        // Returns null rather than an empty string when no ID has been stored, so callers must
        // check for null.
        return appPrefs.getString("sp_key_device_id", null);
    }

    // 设置设备唯一ID
    public void setDeviceId(String deviceId) {
        appPrefs.edit().putString("sp_key_device_id", deviceId).apply();
    }

    // 设置新的设备ID（同步提交）
    public void setDeviceIdNew(String deviceId) {
        // Writes a different key from setDeviceId and blocks until the write reaches disk;
        // getDeviceId does not read this key.
        appPrefs.edit().putString("sp_key_device_id_new", deviceId).commit();
    }

    // 登录token
    public String getUserToken() {
        return userPrefs.getString("key_user_token", "");
    }

    public void setUserToken(String token) {
        userPrefs.edit().putString("key_user_token", token).apply();
    }

    // 登录用户信息 (json)
    public String getUserInfo() {
        return userPrefs.getString("key_user_info", "");
    }

    public void setUserInfo(String userJson) {
        userPrefs.edit().putString("key_user_info", userJson).apply();
    }

    // 获取进入后台时间
    public long getLastGoBackgroundTime() {
        return userPrefs.getLong("key_last_go_background_time", 0L);
    }

    // 设置进入后台时间
    public void setLastGoBackgroundTime(long time) {
        userPrefs.edit().putLong("key_last_go_background_time", time).apply();
    }


    // 用户作息检查时间
    public long getLastSleepCheck() {
        // Defaults to -1 so callers can tell a never-run check apart from a real timestamp.
        return userPrefs.getLong("LAST_SLEEP_CHECK", -1L);
    }

    // 设置用户作息检查时间
    public void setLastSleepCheck(long checkTime) {
        userPrefs.edit().putLong("LAST_SLEEP_CHECK", checkTime).apply();
    }

    // 获取安装时间
    public String getInstallTime() {
        return userPrefs.getString("key_install_time", "");
    }

    // 设置安装时间
    public void setInstallTime(String time) {
        userPrefs.edit().putString("key_install_time", time).apply();
    }

    // 是否第一次进app
    public boolean isFirstEnterApp() {
        return userPrefs.getBoolean("key_first_enter_app", true);
    }

    // 清除第一次进入app标签
    public void clearFirstEnterApp() {
        // One-way: no method in this class sets the flag back to true.
        userPrefs.edit().putBoolean("key_first_enter_app", false).apply();
    }

    // 固定返回false
    public boolean isAlwaysFalse() {
        // Constant result; the stored preferences are never consulted.
        return false;
    }

    public boolean isFlagEnabled() {
        // Delegates to isAlwaysFalse, so it is false in every case.
        return isAlwaysFalse();
    }

    // 保存oaid内容
    public void setOaidContent(String path) {
        // Any error from the editor is swallowed, so the caller gets no signal that the value was
        // not saved.
        try {
            userPrefs.edit().putString("key_oaid_content", path).apply();
        } catch (Throwable e) {
        }
    }

    // 保存oaid下载路径
    public void setOaidDownloadPath(String path) {
        try {
            userPrefs.edit().putString("key_oaid_download_path", path).apply();
        } catch (Throwable e) {
        }
    }

    // 获取oaid下载路径
    public String getOaidDownloadPath() {
        // On an error the catch falls through to the empty-string return below, the same value as
        // an unset key.
        try {
            return userPrefs.getString("key_oaid_download_path", "");
        } catch (Throwable e) {
        }
        return "";
    }

    // 设置ai语言角色id
    public void setAiLanguageRoleId(String id) {
        try {
            userPrefs.edit().putString("key_ai_language_role_id", id).apply();
        } catch (Throwable e) {
        }
    }

    // 获取ai语言角色id
    public String getAiLanguageRoleId() {
        try {
            return userPrefs.getString("key_ai_language_role_id", "");
        } catch (Throwable e) {
        }
        return "";
    }

    // ai聊天剩余次数加一
    public void incrementAiChatRemainCount() {
        // Read-modify-write without locking: two calls racing on different threads can both read
        // the same count and store only one increment. There is no upper bound.
        int remainCount = getAiChatRemainCount();
        userPrefs.edit().putInt(aiChatRemainCountKey, remainCount + 1).apply();
    }

    // 获取ai聊天剩余次数
    public int getAiChatRemainCount() {
        return userPrefs.getInt(aiChatRemainCountKey, 0);
    }

    // 添加ai通话剩余时间
    public void addAiCallRemainTime(long remainTime) {
        // Zero and negative amounts are ignored, so this method can only grow the stored total.
        if (remainTime <= 0) {
            return;
        }
        try {
            // Example: a stored 300 plus a call with 120 stores 420.
            long allTime = getAiCallRemainTime();
            userPrefs.edit().putLong(aiCallRemainTimeKey, allTime + remainTime).apply();
        } catch (Exception e) {
        }
    }

    // 获取ai通话剩余时间
    public long getAiCallRemainTime() {
        try {
            return userPrefs.getLong(aiCallRemainTimeKey, 0L);
        } catch (Exception e) {
        }
        return 0;
    }

    // 重置ai聊天剩余次数和通话剩余时间
    public void resetAiCounters() {
        // Two separate edits; they are applied independently rather than as one atomic change.
        userPrefs.edit().putInt(aiChatRemainCountKey, 0).apply();
        userPrefs.edit().putLong(aiCallRemainTimeKey, 0L).apply();
    }

    // 用户首次使用app的日期
    public long getUseFirstTime() {
        return userPrefs.getLong("USE_FIRST_TIME", -1L);
    }

    // 根据手机号获取验证码请求时间
    public long getPhoneRequestCodeTime(String phone) {
        // One key per phone number, so the request times of different numbers never overwrite each
        // other.
        String key = "PHONE_REQUEST_CODE_TIME_" + phone;
        return userPrefs.getLong(key, 0L);
    }

    // 设置根据手机号获取验证码请求时间
    public void setPhoneRequestCodeTime(String phone) {
        String key = "PHONE_REQUEST_CODE_TIME_" + phone;
        // Stores the wall-clock time of the call itself; callers pass only the phone number.
        long time = System.currentTimeMillis();
        userPrefs.edit().putLong(key, time).apply();
    }

    // 重置根据手机号获取验证码请求时间
    public void resetPhoneRequestCodeTime(String phone) {
        String key = "PHONE_REQUEST_CODE_TIME_" + phone;
        // Writes 0 instead of removing the key; getPhoneRequestCodeTime returns 0 in both cases,
        // so the two are indistinguishable to callers.
        long time = 0L;
        userPrefs.edit().putLong(key, time).apply();
    }

    // 设置用户首次使用app的日期
    public void setUseFirstTime(long useFirstTime) {
        userPrefs.edit().putLong("USE_FIRST_TIME", useFirstTime).apply();
    }

    // 缓存控制
    public boolean isCacheControl() {
        return userPrefs.getBoolean("CACHE_CONTROL", true);
    }

    // 缓存控制
    public void setCacheControl(boolean value) {
        userPrefs.edit().putBoolean("CACHE_CONTROL", value).apply();
    }

    // 开启休眠控制
    public boolean isSleepControl() {
        // Like the no-subtitle flag, the stored choice only takes effect for VIP users.
        if (User.isVip() == false) {
            return false;
        }
        return userPrefs.getBoolean("SLEEP_CONTROL", false);
    }

    // 开启休眠控制
    public void setSleepControl(boolean value) {
        userPrefs.edit().putBoolean("SLEEP_CONTROL", value).apply();
    }

    // 睡觉的时间
    public long getSleepTime() {
        // This default applies only when no sleep time has been stored.
        return userPrefs.getLong("SLEEP_TIME", 75600000L);
    }

    // 睡觉的时间
    public void setSleepTime(long value) {
        userPrefs.edit().putLong("SLEEP_TIME", value).apply();
    }

    // 当天起床的时间段
    public long getGetupTime() {
        // Default used only until setGetupTime stores a value.
        return userPrefs.getLong("GETUP_TIME", 21600000L);
    }

    // 当天起床的时间段
    public void setGetupTime(long value) {
        userPrefs.edit().putLong("GETUP_TIME", value).apply();
    }

    // 播放的时长
    public long getPlayVideoDuration() {
        return userPrefs.getLong("play_video_duration", 0L);
    }

    // 设置播放的时长
    public void setPlayVideoDuration(long value) {
        userPrefs.edit().putLong("play_video_duration", value).apply();
    }

    // 是否显示今日解锁
    public void setDayShowUnlock(boolean isShow) {
        userPrefs.edit().putBoolean("Day_show_unlock", isShow).apply();
    }

    // 是否显示今日解锁
    public boolean isDayShowUnlock() {
        return userPrefs.getBoolean("Day_show_unlock", false);
    }

    // 是否下载到SD卡
    public void setDownloadToSdcard(boolean downloadToSdcard) {
        userPrefs.edit().putBoolean("DOWNLOAD_TO_SDCARD", downloadToSdcard).apply();
    }

    // 是否下载到SD卡
    public boolean isDownloadToSdcard() {
        return userPrefs.getBoolean("DOWNLOAD_TO_SDCARD", false);
    }

    // 取消升级
    public void setUpgradeCancelled(String version, boolean cancelled) {
        // The version string is part of the key, so cancelling one version does not affect prompts
        // for another.
        String key = "UPGRADE_CANCEL_VERSION_" + version;
        userPrefs.edit().putBoolean(key, cancelled).apply();
    }

    // 取消升级
    public boolean isUpgradeCancelled(String version) {
        String key = "UPGRADE_CANCEL_VERSION_" + version;
        return userPrefs.getBoolean(key, false);
    }

    // 记录活动ID
    public void setActivityIdValue(int id) {
        // The ID is stored under a key that contains the ID itself. Example: setActivityIdValue(7)
        // writes 7 to ACTIVITY_ID_VALUE_7, so getActivityIdValue(7) returns 7 while
        // getActivityIdValue(8) still returns -1.
        String key = "ACTIVITY_ID_VALUE_" + id;
        userPrefs.edit().putInt(key, id).apply();
    }

    // 获取记录的活动ID
    public int getActivityIdValue(int id) {
        String key = "ACTIVITY_ID_VALUE_" + id;
        return userPrefs.getInt(key, -1);
    }

    // 仅WiFi下使用
    public boolean isWifiOnly() {
        return userPrefs.getBoolean("WIFI_ONLY", false);
    }

    // 仅WiFi下使用
    public void setWifiOnly(boolean wifiOnly) {
        userPrefs.edit().putBoolean("WIFI_ONLY", wifiOnly).apply();
    }

    // 非WiFi播放前需家长确认
    public boolean isNonWifiConfirmEnabled() {
        // Reads the same WIFI_ONLY key, so the two settings cannot differ.
        return isWifiOnly();
    }

    public String getUnlockDialogShow() {
        return userPrefs.getString("UNLOCK_DIALOG_SHOW", "");
    }

    public void setUnlockDialogShow(String date) {
        userPrefs.edit().putString("UNLOCK_DIALOG_SHOW", date).apply();
    }

    public int getVideoPlayMode() {
        return userPrefs.getInt("VIDEO_PLAY_MODE_OPTION", 0);
    }

    public void setVideoPlayMode(int mode) {
        userPrefs.edit().putInt("VIDEO_PLAY_MODE_OPTION", mode).apply();
    }

    public boolean isPayContinuous() {
        return userPrefs.getBoolean("pay_is_continuous", false);
    }

    public void setPayContinuous(boolean isContinuous) {
        userPrefs.edit().putBoolean("pay_is_continuous", isContinuous).apply();
    }

    public String getReferer() {
        return userPrefs.getString("REFERERKEY", "http://www.referer.example");
    }

    public String getLocalSearchHistory() {
        // Null default, unlike most string getters here, which default to an empty string.
        return userPrefs.getString("LOCAL_SEARCH_HISTORY", null);
    }

    public void setLocalSearchHistory(String value) {
        userPrefs.edit().putString("LOCAL_SEARCH_HISTORY", value).apply();
    }

    /**
     * 打开app次数
     */
    public long getOpenAppCount() {
        return userPrefs.getLong("open_app_count", 0L);
    }

    public void setOpenAppCount(long openCount) {
        userPrefs.edit().putLong("open_app_count", openCount).apply();
    }

    /**
     * 最后播放的视频ID
     */
    public void setLastPlayVideoId(int id) {
        userPrefs.edit().putInt("last_play_video_id", id).apply();
    }

    /**
     * 添加自己的额外专辑
     *
     * @param list list数据
     */
    public void setOwnAlbums(List list) {
        // Serialized with JsonUtils and read back with a fresh Gson in getOwnAlbums, so both must
        // agree on the JSON shape of OwnAlbumBean.
        userPrefs.edit().putString("OWN_ALBUMS", JsonUtils.toJson(list)).apply();
    }

    /**
     * 获取自己的额外专辑
     */
    public List getOwnAlbums() {
        // When nothing is stored, the default "[]" parses to an empty list. On a parse exception,
        // the empty list created here is returned instead.
        List<OwnAlbumBean> list = new ArrayList<>();
        try {
            String oldData = userPrefs.getString("OWN_ALBUMS", "[]");
            Gson gson = new Gson();
            list = gson.fromJson(oldData, new TypeToken<List<OwnAlbumBean>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public void setPayOrderId(String orderId) {
        userPrefs.edit().putString("pay_order_id", orderId).apply();
    }

    public String getPayOrderId() {
        return userPrefs.getString("pay_order_id", "");
    }

    public void setRestDuration(long time) {
        userPrefs.edit().putLong("REST_DURATION", time).apply();
    }

    public long getRestDuration() {
        return userPrefs.getLong("REST_DURATION", 0L);
    }

    public void addTodayStudyDuration(long duration) {
        // 60 * 60 * 24 = 86400 is the daily ceiling, so the duration argument must be in the same
        // unit.
        long todayClouldDoubleTime = 60 * 60 * 24;//一天最大时长限制
        // Calls getTodayStudyDuration first, which clears yesterday's total before the new amount
        // is added.
        long currentStudyDuration = getTodayStudyDuration() + duration;
        // Example: a stored 86000 plus 1000 gives 87000, which is capped and stored as 86400.
        if (currentStudyDuration > todayClouldDoubleTime) {
            currentStudyDuration = todayClouldDoubleTime;
        }
        userPrefs.edit().putLong("TODAY_STUDY_DURATION", currentStudyDuration).apply();
    }

    // 获取今日学习时长，跨天时清零
    public long getTodayStudyDuration() {
        // The stored date marks the last reset, not the last addition; adding time does not update
        // it.
        long currentDateTime = userPrefs.getLong("CURRENT_STUDY_DURATION_DATE", 0L);
        // On first use the date is recorded and 0 is returned, even if TODAY_STUDY_DURATION
        // already holds a value.
        if (currentDateTime == 0) {
            userPrefs.edit().putLong("CURRENT_STUDY_DURATION_DATE", System.currentTimeMillis()).apply();
            return 0L;
        } else {
            // DateUtils.isToday compares against the device's current local date, so a time-zone
            // or clock change can trigger or skip a reset.
            if (DateUtils.isToday(currentDateTime)) {
                return userPrefs.getLong("TODAY_STUDY_DURATION", 0L);
            } else {
                // Moves the date to now and clears the total in two separate edits, so a getter
                // with side effects runs on every read after midnight.
                userPrefs.edit().putLong("CURRENT_STUDY_DURATION_DATE", System.currentTimeMillis()).apply();
                userPrefs.edit().putLong("TODAY_STUDY_DURATION", 0L).apply();
                return 0L;
            }
        }
    }

    /**
     * Unlike the daily total, this sum has no cap and never resets by date.
     */
    public void addTotalStudyDuration(long duration) {
        long totalDuration = getTotalStudyDuration();
        totalDuration = totalDuration + duration;
        userPrefs.edit().putLong("TOTAL_STUDY_DURATION", totalDuration).apply();
    }

    public long getTotalStudyDuration() {
        return userPrefs.getLong("TOTAL_STUDY_DURATION", 0L);
    }

    public void resetStudyDurations() {
        userPrefs.edit().putLong("TODAY_STUDY_DURATION", 0L).apply();
        userPrefs.edit().putLong("TOTAL_STUDY_DURATION", 0L).apply();
    }

    public void incrementVipVideoPlayCount() {
        // Read-increment-write with no locking, so concurrent calls can lose a count.
        long playCoun = getVipVideoPlayCount();
        playCoun++;
        userPrefs.edit().putLong("vip_user_video_play_count", playCoun).apply();
    }

    public void resetVipVideoPlayCount() {
        userPrefs.edit().putLong("vip_user_video_play_count", 0L).apply();
    }

    public long getVipVideoPlayCount() {
        return userPrefs.getLong("vip_user_video_play_count", 0L);
    }

    /**
     * Alias that reads the same counter.
     */
    public long getVipPlayCount() {
        return getVipVideoPlayCount();
    }

    public boolean isVip() {
        return User.isVip();
    }

    public void setBabyAge(int age) {
        userPrefs.edit().putInt("BABY_AGE", age).apply();
    }

    public int getBabyAge() {
        // -1 means no age has been set.
        return userPrefs.getInt("BABY_AGE", -1);
    }

    //儿童模式
    public boolean isPlayChildMode() {
        return userPrefs.getBoolean("play_show_child_mode", false);
    }

    public void setPlayChildMode(boolean showChild) {
        userPrefs.edit().putBoolean("play_show_child_mode", showChild).apply();
    }

    // Kotlin reads and writes this as the property playChildMode.
    public boolean getPlayChildMode() {
        return isPlayChildMode();
    }

    //儿童模式
    public boolean isMainPageChildMode() {
        return userPrefs.getBoolean("main_page_show_child_mode", false);
    }

    public void setMainPageChildMode(boolean showChild) {
        userPrefs.edit().putBoolean("main_page_show_child_mode", showChild).apply();
    }

    //年级code
    public String getGradeCode() {
        // Reads the mode through the singleton rather than this object; with both backed by the
        // same file the result is the same, but it needs AppContext to be ready.
        boolean mainPageChildMode = Preferences.getInstance(AppContext.getContext()).isMainPageChildMode();
        if (mainPageChildMode) {
            return userPrefs.getString("grade_code", "");
        } else {
            // With main-page child mode off, this fixed code is returned and the stored grade_code
            // is ignored.
            return "Hula_new";
        }
    }

    public void setGradeCode(String code) {
        userPrefs.edit().putString("grade_code", code).apply();
    }

    public boolean isShowLevel() {
        return userPrefs.getBoolean("key_is_show_level", true);
    }

    public void hideLevel() {
        // One-way: no method here sets the flag back to true.
        userPrefs.edit().putBoolean("key_is_show_level", false).apply();
    }

    //年级level_id
    public String getGradeLevelId() {
        return userPrefs.getString("grade_level_id", "");
    }

    public void setGradeLevelId(String levelId) {
        userPrefs.edit().putString("grade_level_id", levelId).apply();
    }

    //儿童主页是否关闭
    public boolean isChildMainActivityClosed() {
        // Defaults to true, so the child main page is treated as closed until something stores
        // false.
        return userPrefs.getBoolean("child_main_activity_close", true);
    }

    public void setChildMainActivityClosed(boolean close) {
        userPrefs.edit().putBoolean("child_main_activity_close", close).apply();
    }

    public void setEnableSplashSound(boolean enable) {
        userPrefs.edit().putBoolean("ENABLE_SPLASH_SOUND", enable).apply();
    }

    //音频状态
    public String getAudioPlayerState() {
        return userPrefs.getString("AUDIO_PLAYER_STATE", "");
    }

    public void setAudioPlayerState(String audioPlayerState) {
        userPrefs.edit().putString("AUDIO_PLAYER_STATE", audioPlayerState).apply();
    }

    public boolean isVipGroupShow() {
        return userPrefs.getBoolean("VIP_GROUP_SHOW", true);
    }

    public void setVipGroupShow(boolean vipShow) {
        userPrefs.edit().putBoolean("VIP_GROUP_SHOW", vipShow).apply();
    }

    //活动浮窗显示记录
    public void setActivityFloatShow(String act_url, int position) {
        // One key per position, so a later URL for the same position overwrites the earlier one.
        String key = "ACTIVITY_FLOAT_SHOW_" + position;
        userPrefs.edit().putString(key, act_url).apply();
    }
}
