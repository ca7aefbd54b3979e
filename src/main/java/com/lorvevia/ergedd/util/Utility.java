package com.lorvevia.ergedd.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.common.AppConfig;
import com.lorvevia.ergedd.data.TripeSpeed;
import com.lorvevia.ergedd.ui.phone.VipWebActivity;
import com.lorvevia.track.TrackSdk;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 通用工具: dp conversion, click guards, network and activity state, time formatting, settings
 * pages. Where callers use several names for one thing, the others call the first.
 */
public class Utility {
    // 点击防抖间隔
    private static final long CLICK_INTERVAL = 500;
    private static long lastClickTime;

    // 词性 (part of speech) marks in dictionary translations, as regular expressions
    private static final String[] DICTIONARY_POS = {"\\bvt\\.", "\\bvi\\.", "\\bn\\.", "\\bv\\.",
            "\\badj\\.", "\\badv\\.", "\\bprep\\.", "\\bpron\\.", "\\bconj\\.", "\\bint\\.",
            "\\bnum\\.", "\\bart\\.", "\\baux\\.", "\\babbr\\."};

    // 年级颜色, taken in turn by the grade rows
    public static final int[] gradeColors = {R.color.grade_color_1, R.color.grade_color_2,
            R.color.grade_color_3, R.color.grade_color_4};

    // 未登录时的一周学习时长: seven days of 0 seconds
    public static final String defaultStudyDurationJson = "[{\"is_today\":false,\"value\":0},"
            + "{\"is_today\":false,\"value\":0},{\"is_today\":false,\"value\":0},"
            + "{\"is_today\":false,\"value\":0},{\"is_today\":false,\"value\":0},"
            + "{\"is_today\":false,\"value\":0},{\"is_today\":false,\"value\":0}]";

    public static boolean isLogin() {
        return UserSessionUtil.isLogin();
    }

    // Signed-in users see their history from the server, guests their local albums.
    public static boolean useServerHistory() {
        return isLogin();
    }

    public static int dp2px(int dpValue) {
        return SizeUtils.dp2px(dpValue);
    }

    public static int getScreenHeight() {
        return ScreenUtil.getScreenHeight();
    }

    // The overlay height is given in dp.
    public static int getOverlayHeight(Activity activity, int height) {
        return DeviceUtils.dip2px(activity, height);
    }

    /**
     * True when the last call was less than 500 ms ago; every call counts as a click.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }

    /**
     * 防止重复点击: the view takes no touch clicks for 500 ms.
     */
    public static void preventRepeatClick(final View view) {
        if (view == null) {
            return;
        }
        view.setClickable(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setClickable(true);
            }
        }, CLICK_INTERVAL);
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtils.isConnected();
    }

    public static boolean isNetworkConnected() {
        return NetworkUtils.isConnected();
    }

    public static boolean isNetworkUnavailable(Context context) {
        return !isNetworkConnected(context);
    }

    public static boolean isWifiConnected(Context context) {
        return NetworkUtils.isWifiConnected();
    }

    public static boolean isMobileAvailable(Context context) {
        return NetworkUtils.isMobileData();
    }

    public static boolean isActivityDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    // 数字字体
    public static Typeface getTypeface(Context context) {
        return Typeface.DEFAULT_BOLD;
    }

    /**
     * Seconds as "mm:ss", or "h:mm:ss" from one hour on; 75 gives "01:15".
     */
    public static String formatTime(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    /**
     * Seconds as whole minutes, rounded up, with the minute unit; 61 gives "2分钟".
     */
    public static String formatStudyTime(long seconds) {
        return (seconds + 59) / 60 + AppContext.getContext().getString(R.string.min);
    }

    // 倍速选项, one for each of the six speed icons
    public static List<TripeSpeed> getSpeedList() {
        return Arrays.asList(new TripeSpeed("0.5", 0.5f), new TripeSpeed("0.75", 0.75f),
                new TripeSpeed("1.0", 1.0f), new TripeSpeed("1.25", 1.25f),
                new TripeSpeed("1.5", 1.5f), new TripeSpeed("2.0", 2.0f));
    }

    public static String[] getDictionaryPos() {
        return DICTIONARY_POS;
    }

    // 应用权限设置页
    public static void openPermissionSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    // 所有文件访问权限设置页
    public static void openManagePermissionSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    /**
     * My word cards belong to a signed-in user: a guest is told to sign in first, and dismissing
     * that dialog calls onDismiss. A signed-in user sees no dialog.
     */
    public static void showDialog(Activity activity, DialogInterface.OnDismissListener onDismiss) {
        if (isLogin() || isActivityDestroyed(activity)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.word_card_login_tip)
                .setPositiveButton(R.string.util_dialog_confirm, null)
                .setOnDismissListener(onDismiss)
                .show();
    }

    // 听力测试: the test's web page on the backend
    public static void openListenTest() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.baseUrl + "h5/listen_test"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getContext().startActivity(intent);
    }

    // 购买页: the VIP web page, told which entity and position it was opened for
    public static void openPayPage(Activity activity, String albumId, String entity, String entityId, String location) {
        VipWebActivity.launch(entity, location, albumId);
    }

    // The pay entry is always shown.
    public static boolean shouldHidePayEntry() {
        return false;
    }

    // 单词卡展示上报
    public static void reportWordCardShow(int wordId, int videoId, int albumId) {
        TrackSdk.onEvent("function_show", "vcard.video.show", "word_" + wordId, "video_" + videoId,
                "album_" + albumId);
    }

    // 作息控制: whether the rest (sleep) time applies
    public static boolean isRestTimeEnabled(Context context) {
        return Preferences.getInstance(context).isSleepControl();
    }

    // Now lies between the sleep time and the next get-up time.
    public static boolean isInRestTime(Context context) {
        Preferences preferences = Preferences.getInstance(context);
        long now = timeOfDay();
        long sleepTime = preferences.getSleepTime();
        long getupTime = preferences.getGetupTime();
        if (sleepTime > getupTime) {
            return now >= sleepTime || now < getupTime;
        }
        return now >= sleepTime && now < getupTime;
    }

    public static boolean isRestTime() {
        Context context = AppContext.getContext();
        return isRestTimeEnabled(context) && isInRestTime(context);
    }

    // 播放时长限制 (seconds a day); 0 means no limit
    public static boolean isPlayLimitOn(Context context) {
        return Preferences.getInstance(context).getPlayVideoDuration() > 0;
    }

    // Today's watched seconds have reached the limit.
    public static boolean isPlayLimitReached(Context context) {
        Preferences preferences = Preferences.getInstance(context);
        return preferences.getTodayStudyDuration() >= preferences.getPlayVideoDuration();
    }

    public static boolean isPlayTimeUp() {
        Context context = AppContext.getContext();
        return isPlayLimitOn(context) && isPlayLimitReached(context);
    }

    // Milliseconds since local midnight, the unit of the sleep and get-up times.
    static long timeOfDay() {
        Calendar calendar = Calendar.getInstance();
        return ((calendar.get(Calendar.HOUR_OF_DAY) * 60L + calendar.get(Calendar.MINUTE)) * 60L
                + calendar.get(Calendar.SECOND)) * 1000L;
    }
}
