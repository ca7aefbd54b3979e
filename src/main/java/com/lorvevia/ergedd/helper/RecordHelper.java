/*
 * Drives one read-aloud recording round trip for a caller and reports a JSON string back through
 * RecordCallback. handleRecordRequest parses the request (word, album_id, video_id) into fields
 * and makes sure the recording and storage permissions are held. startRecording then records
 * through RecordManager with a 10 second limit. uploadAudio sends the recorded file as multipart
 * form data, and the score object comes back as JSON. Each failure path shown here (no activity,
 * denied permission, record failure, missing file, API failure) answers with "{}".
 */
package com.lorvevia.ergedd.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.ReadScoreBean;
import com.lorvevia.ergedd.util.permission.utils.IPermissionListener;
import com.lorvevia.ergedd.util.permission.utils.PermissionManager2;
import com.lorvevia.ergedd.view.record.RecordManager;
import com.brironix.ergedd.api.Api;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Record 处理辅助类
 */
public class RecordHelper {

    /**
     * Receives either the scored result serialized by Gson or "{}" on failure.
     */
    public interface RecordCallback {
        void onResult(String jsonResult);
    }

    public final RecordCallback callback;
    public final Gson gson = new Gson();
    /**
     * Non-null only while a recording's 10 second limit is running; cancelTimer sets it back to
     * null.
     */
    public CountDownTimer countDownTimer;
    /**
     * Guards onRecordTimeout, so a timer that finishes after a failure does nothing.
     */
    public boolean recording = false;

    /**
     * Request fields filled by parseResult and read later by uploadAudio. An empty word and ids of
     * 0 or less are left out of the upload.
     */
    public String word = "";
    public int albumId = 0;
    public int videoId = 0;

    public RecordHelper(RecordCallback callback) {
        this.callback = callback;
    }

    /**
     * 统一的 JS 字符串转义
     */
    public static String escapeJs(String text) {
        if (text == null) {
            return "";
        }
        // Backslashes are escaped before quotes: it's becomes it\'s, and a lone backslash becomes
        // two. Escaping quotes first would have their added backslash doubled as well.
        String result = text.replace("\\", "\\\\");
        result = result.replace("'", "\\'");
        return result;
    }

    /**
     * 检查录音权限
     */
    public static boolean hasRecordPermissions(Context context) {
        // A null context counts as not having the permissions.
        if (context == null) {
            return false;
        }
        boolean hasRecord = PermissionManager2.getInstance().hasRecordPermission(context);
        // On Android 13 and above the manage permission is checked in place of the storage
        // permission; both recording and storage must be held.
        boolean hasStorage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? PermissionManager2.getInstance().hasManagePermission(context)
                : PermissionManager2.getInstance().hasStoragePermission(context);
        return hasRecord && hasStorage;
    }

    /**
     * 请求录音权限
     */
    public static void requestRecordPermission(final Activity activity, final Runnable onGranted,
                                               final PermissionCallback permissionCallback) {

        // Reports denial with needStorage false. When it comes from handleRecordRequest,
        // showSettingsDialog returns at once for a null activity.
        if (activity == null) {
            if (permissionCallback != null) {
                permissionCallback.onPermissionDenied(null, false);
            }
            return;
        }

        // 存储权限请求成功后重新检查全部权限
        Runnable storageCheckTask = new Runnable() {

            @Override
            public void run() {
                if (hasRecordPermissions(activity)) {
                    if (onGranted != null) {
                        onGranted.run();
                    }
                } else {
                    // needStorage true here: the storage step succeeded, yet the full set still
                    // fails, so the dialog prefers the storage-related settings.
                    if (permissionCallback != null) {
                        permissionCallback.onPermissionDenied(activity, true);
                    }
                }
            }
        };

        // 检查存储权限，缺少时请求
        final Runnable permissionCheckTask = new PermissionCheckTask(activity, onGranted, storageCheckTask,
                permissionCallback);

        // 如果已有录音权限，直接检查存储权限
        if (PermissionManager2.getInstance().hasRecordPermission(activity)) {
            permissionCheckTask.run();
            return;
        }

        // 没有录音权限，请求录音权限
        PermissionManager2.getInstance().startRequestPermission(activity,
                PermissionManager2.record_perms, new IPermissionListener() {

                    @Override
                    public void requestOtherPerSuccess() {
                        // Once recording is granted, the storage check runs the same way as when
                        // recording was already held.
                        permissionCheckTask.run();
                    }

                    @Override
                    public void requestOtherPerFailure() {
                        if (permissionCallback != null) {
                            // needStorage false, because it was the record permission that was
                            // refused.
                            permissionCallback.onPermissionDenied(activity, false);
                        }
                    }
                });
    }

    /**
     * 显示设置权限对话框
     */
    public static void showSettingsDialog(final Activity activity, final boolean needStorage) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise; DialogTask checks isFinishing again when it runs.
        activity.runOnUiThread(new DialogTask(activity, needStorage));
    }

    /**
     * 取消计时器
     */
    public final void cancelTimer() {
        // Does nothing when no timer is active, so it can be called repeatedly.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * 开始录音
     */
    public final void startRecording() {
        RecordManager.getInstance().stopRecord();
        RecordManager.getInstance().reset();
        RecordManager.getInstance().prepare();

        // Any earlier timer is cancelled first, so two limits never run at once.
        cancelTimer();
        recording = true;

        // 10000 ms in total with 100 ms ticks. Ticks are ignored, and only onFinish acts, stopping
        // the recording after 10 seconds.
        countDownTimer = new CountDownTimer(10000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                onRecordTimeout();
            }
        };
        // The timer starts before startRecord, so the 10 second limit also covers recorder
        // startup.
        countDownTimer.start();

        RecordManager.getInstance().startRecord(new RecordManager.RecordListener() {

            @Override
            public void onSuccess(String filePath) {
                // recording and the timer are left as they are here; onRecordTimeout or the next
                // startRecording clears them.
                uploadAudio(filePath);
            }

            @Override
            public void onFailure() {
                // State is cleared before answering, so a timer that finishes later does nothing.
                recording = false;
                cancelTimer();
                if (callback != null) {
                    callback.onResult("{}");
                }
            }
        });
    }

    /**
     * 解析 JSON 数据
     */
    public final void parseResult(String jsonData) {
        // 设置默认值
        word = "";
        // The defaults of 1 stay when jsonData is null, empty or cannot be parsed. A key that is
        // present but not numeric yields 0, which uploadAudio then leaves out. Example:
        // {"word":"cat"} gives word cat with both ids 1, while {"album_id":"x"} gives albumId 0.
        albumId = 1;
        videoId = 1;

        if (jsonData == null || TextUtils.isEmpty(jsonData)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonData);

            if (jsonObject.has("word")) {
                word = jsonObject.optString("word", "");
            }

            if (jsonObject.has("album_id")) {
                albumId = jsonObject.optInt("album_id", 0);
            }

            if (jsonObject.has("video_id")) {
                videoId = jsonObject.optInt("video_id", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理录音请求
     */
    public void handleRecordRequest(final Activity activity, String jsonData) {
        if (activity == null) {
            if (callback != null) {
                callback.onResult("{}");
            }
            return;
        }

        // Parsing runs before the permission check, so the request values are already set when
        // startRecording runs after a grant; each request overwrites the previous one's values.
        parseResult(jsonData);

        // 检查权限
        if (hasRecordPermissions(activity)) {
            startRecording();
        } else {
            requestRecordPermission(activity, new Runnable() {

                @Override
                public void run() {
                    startRecording();
                }
            }, new PermissionCallback() {

                // A denial opens the settings dialog and still answers "{}", so the caller gets a
                // reply.
                @Override
                public void onPermissionDenied(Activity activity, boolean needStorage) {
                    showSettingsDialog(activity, needStorage);
                    if (callback != null) {
                        callback.onResult("{}");
                    }
                }
            });
        }
    }

    /**
     * 权限回调接口
     */
    public interface PermissionCallback {
        void onPermissionDenied(Activity activity, boolean needStorage);
    }

    /**
     * 录音超时
     */
    public void onRecordTimeout() {
        // Ignored when no recording is active, for example after onFailure has already cleared it.
        if (!recording) {
            return;
        }

        cancelTimer();
        // The timeout itself sends nothing to the callback.
        RecordManager.getInstance().stopRecord();

        recording = false;
    }

    /**
     * 上传音频文件
     */
    public final void uploadAudio(String filePath) {
        // A missing file answers "{}" instead of uploading.
        File audioFile = new File(filePath);
        if (!audioFile.exists()) {
            if (callback != null) {
                callback.onResult("{}");
            }
            return;
        }

        // The file is sent as part "audio" with a generic binary type. The text, album_id and
        // video_id parts are added only when set; the default id 1 is sent, while 0 is left out.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("audio", audioFile.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), audioFile));

        if (!TextUtils.isEmpty(word)) {
            builder.addFormDataPart("text", word);
        }

        if (albumId > 0) {
            builder.addFormDataPart("album_id", String.valueOf(albumId));
        }

        if (videoId > 0) {
            builder.addFormDataPart("video_id", String.valueOf(videoId));
        }

        MultipartBody requestBody = builder.build();

        Api.getService().uploadReadAudio(requestBody).enqueue(new BaseApiListener() {

            @Override
            public void onApiSuccess(Object response) {
                // The response is cast to ReadScoreBean; a null bean is answered with "{}".
                handleScore((ReadScoreBean) response);
            }

            public void handleScore(ReadScoreBean bean) {
                if (callback == null) {
                    return;
                }

                if (bean != null) {
                    // Gson turns the bean's fields into the JSON string that the callback
                    // receives.
                    String jsonResult = gson.toJson(bean);
                    callback.onResult(jsonResult);
                } else {
                    callback.onResult("{}");
                }
            }

            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
                if (callback != null) {
                    callback.onResult("{}");
                }
            }
        });
    }
}
