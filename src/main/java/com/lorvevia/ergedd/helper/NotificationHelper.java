/*
 * Builds and posts the media playback notification under the fixed id 12, and promotes the calling
 * service to foreground with it. showNotification builds a base notification (channel-based on
 * Android O and later), attaches a large and a small RemoteViews layout through
 * buildExpandedNotification, and fills both with updateNotificationView. It then posts the
 * notification and calls startForeground or stopForeground according to stopRequested. The fields
 * foreground, coverUrl, coverRefreshing and stopRequested carry state between calls. The cover
 * image loads asynchronously, and the notification is reposted when it arrives. getInstance lazily
 * creates a shared instance.
 */
package com.lorvevia.ergedd.helper;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.Audio;
import com.lorvevia.ergedd.service.AudioService;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;
import com.lorvevia.ergedd.util.ChannelUtils;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.LogUtil;

/**
 * TargetApi only silences lint for O-level calls; buildNotification still checks the SDK at run
 * time before it touches channels.
 */
@TargetApi(Build.VERSION_CODES.O)
public class NotificationHelper {


    /**
     * Created lazily by getInstance under the class lock; the constructor is public, so other
     * instances can exist as well.
     */
    public static NotificationHelper instance = null;
    /**
     * When built through getInstance, this is the context returned by AppContext.getContext.
     */
    public final Context context;
    public final NotificationManager notificationManager;

    /**
     * True while the service runs in foreground with this notification. It decides whether a
     * finished cover load reposts the notification and whether showNotification cancels it.
     */
    public boolean foreground = false;
    /**
     * Image URL of the audio shown last; it is compared with the next audio's image when deciding
     * whether to reload.
     */
    public String coverUrl = null;
    /**
     * Set when the cover should be loaded again; cleared when a Glide load delivers its bitmap.
     */
    public boolean coverRefreshing = false;
    /**
     * A one-shot request: the next showNotification leaves foreground and then resets this to
     * false.
     */
    public boolean stopRequested = false;

    public final String channelId;
    public final String channelName;

    /**
     * Synchronized so that two threads cannot each create an instance.
     */
    public static synchronized NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper(AppContext.getContext());
        }
        return instance;
    }

    public NotificationHelper(Context context) {
        this.context = context;
        // getSystemService may return null, which is why each use of notificationManager checks it
        // first.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //创建ID通知渠道
        channelId = "com.example.player";

        channelName = ChannelUtils.getChannel(context);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void createNotificationChannel() {
        // Called before every build on O and later. Re-creating a channel with an existing id is
        // allowed by the platform and keeps the settings the user has changed.
        final NotificationChannel channel = new NotificationChannel(channelId, channelName,
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        channel.setShowBadge(true);
        // A null sound keeps the channel silent, so each playback update makes no alert sound.
        channel.setSound(null, null);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Takes the notification down only if it was in foreground, then makes the next update start a
     * fresh cover load.
     */
    public synchronized void resetNotification() {
        if (foreground) {
            cancelNotification();
            foreground = false;
        }
        resetCover();
    }


    /**
     * O-level builder bound to channelId; the channel has to exist, which buildNotification
     * ensures by creating it first.
     */
    public Notification.Builder buildChannelBuilder() {
        return new Notification.Builder(context, channelId)

                .setSmallIcon(R.drawable.push_small)

                .setVisibility(Notification.VISIBILITY_PUBLIC)

                .setTicker(context.getResources().getString(R.string.app_name))

                .setWhen(System.currentTimeMillis());
    }

    /**
     * Returns a bare notification with icon, ticker and time; buildExpandedNotification adds the
     * custom views afterwards.
     */
    public Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            return buildChannelBuilder().build();
        } else {
            return buildCompatBuilder().build();
        }
    }

    /**
     * Path for versions before O: without channels, the priority is set on the notification
     * itself.
     */
    public NotificationCompat.Builder buildCompatBuilder() {
        return new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.push_small)
                .setTicker(context.getResources().getString(R.string.app_name))
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setPriority(Notification.PRIORITY_HIGH)
                .setWhen(System.currentTimeMillis());
    }

    /**
     * Id 12 is the same id used by notify and startForeground, so this removes that notification.
     */
    public final synchronized void cancelNotification() {
        if (notificationManager != null) {
            notificationManager.cancel(12);
        }
    }

    /**
     * Clearing coverUrl and setting coverRefreshing makes the next updateNotificationView start a
     * new image load, as long as the audio has an image and no stop is pending.
     */
    public void resetCover() {
        coverUrl = null;
        coverRefreshing = true;
    }

    public synchronized void showNotification(final Service service,
                                              final Audio audio,
                                              final Bitmap cover,
                                              final boolean playing,
                                              final int mode) {
        // Without a manager or an audio there is nothing to post.
        if (notificationManager == null || audio == null) {
            return;
        }
        try {
            // The same notification object goes to notify and to startForeground. Cover loads that
            // later change its views and repost id 12 therefore also change the foreground
            // notification.
            Notification notification = buildExpandedNotification(audio, cover, playing, mode, buildNotification());
            notificationManager.notify(12, notification);
            if(service != null) {
                // A pending stop takes precedence: the service leaves foreground and the
                // notification is removed (true), instead of the service being promoted.
                if (stopRequested) {
                    service.stopForeground(true);
                    foreground = false;
                } else {
                    service.startForeground(12, notification);
                    foreground = true;
                }
            }
            // The request is consumed here, so it affects only one showNotification call.
            stopRequested = false;
            // Example: with a null service and foreground still false, the notification just
            // posted is cancelled straight away. It stays visible only if an earlier call put the
            // service in foreground.
            if (!foreground) {
                cancelNotification();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read by the next showNotification, which also skips cover loading during that call.
     */
    public void setStopRequested(boolean stopRequested) {
        this.stopRequested = stopRequested;
    }

    /**
     * Changes the passed notification in place and returns it; both layouts get the same content
     * and click actions.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public final Notification buildExpandedNotification(final Audio audio,
                                                   final Bitmap cover,
                                                   final boolean playing,
                                                   final int mode,
                                                   Notification notification) {

        final RemoteViews expandedView =
                new RemoteViews(context.getPackageName(), R.layout.media_notification_content);
        final RemoteViews smallView =
                new RemoteViews(context.getPackageName(), R.layout.media_notification_content_small);

        Intent intent;
        intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping the notification body opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which
        // closes any activities above it in the task.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 3, intent, PendingIntent.FLAG_IMMUTABLE);

        // The large layout is used when the notification is expanded, the small one when it is
        // collapsed.
        notification.bigContentView = expandedView;
        notification.contentView = smallView;
        notification.contentIntent = pendingIntent;
        // Assignment replaces any earlier flags with FLAG_NO_CLEAR alone, which keeps clear-all
        // from removing the notification.
        notification.flags = Notification.FLAG_NO_CLEAR;

        // Both calls usually start a Glide load, because coverRefreshing stays true until the
        // first load completes asynchronously; each load fills its own view.
        updateNotificationView(expandedView, audio, cover, playing, mode, notification);
        updateNotificationView(smallView, audio, cover, playing, mode, notification);

        return notification;
    }

    public final void updateNotificationView(final RemoteViews view,
                                        final Audio audio,
                                        final Bitmap cover,
                                        final boolean playing, final int mode,
                                        final Notification notification) {
        String title = null;
        // Uptime in milliseconds, cast to int, gives a request code that changes from one call to
        // the next, so these PendingIntents are distinct from earlier ones. The cast wraps to
        // negative values after about 24.8 days of uptime (2^31 ms); any int is accepted as a
        // request code.
        int notificationId = (int) SystemClock.uptimeMillis();

        if (audio != null) {
            title = audio.getName();

            // A reload is requested when the URL changed or when no stop is pending. So with no
            // pending stop, every update reloads the cover, even when the URL is unchanged.
            if (!TextUtils.isEmpty(audio.getImage())) {
                if (!audio.getImage().equals(coverUrl) || !stopRequested) {
                    coverRefreshing = true;
                }
            }
            // Assigned even when empty or null, so an audio without an image clears the stored URL
            // and no load starts.
            coverUrl = audio.getImage();
        }

        // Falls back to DeviceUtils.getDefaultTitle when the audio is null or its name is empty.
        view.setTextViewText(R.id.media_notification_title,
                TextUtils.isEmpty(title) ? DeviceUtils.getDefaultTitle(context) : title);


        Intent intent = new Intent(context, MainActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Taps on the title and the image use this PendingIntent to open MainActivity, as a tap on
        // the body does.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId,
                intent, PendingIntent.FLAG_IMMUTABLE);

        Intent playClick = new Intent(context, AudioService.class);

        // The button shows (icon and word) the action it will send: pause while playing, resume otherwise.
        if (playing) {
            playClick.setAction("ACTION_PAUSE");
            view.setTextViewCompoundDrawables(R.id.media_notification_play_or_pause,
                    0, R.drawable.icon_notification_pause, 0, 0);
            view.setTextViewText(R.id.media_notification_play_or_pause, context.getString(R.string.lrc_pause));

        } else {
            playClick.setAction("ACTION_RESUME");
            view.setTextViewCompoundDrawables(R.id.media_notification_play_or_pause,
                    0, R.drawable.icon_notification_play, 0, 0);
            view.setTextViewText(R.id.media_notification_play_or_pause, context.getString(R.string.lrc_play));
        }
        // Every service intent targets AudioService and differs only by action, which keeps the
        // PendingIntents apart even though they share a request code.
        PendingIntent playClickPending = PendingIntent.getService(context, notificationId, playClick, PendingIntent.FLAG_IMMUTABLE);
        view.setOnClickPendingIntent(R.id.media_notification_play_or_pause, playClickPending);


        Intent nextPendingIntent = new Intent(context, AudioService.class);
        nextPendingIntent.setAction("ACTION_NEXT");
        PendingIntent nextPending = PendingIntent.getService(context, notificationId, nextPendingIntent, PendingIntent.FLAG_IMMUTABLE);
        view.setOnClickPendingIntent(R.id.media_notification_next, nextPending);

        Intent prevPendingIntent = new Intent(context, AudioService.class);
        prevPendingIntent.setAction("ACTION_PREV");
        // Attached to media_notification_prev further down, after the mode button is set up.
        PendingIntent prePending = PendingIntent.getService(context, notificationId, prevPendingIntent, PendingIntent.FLAG_IMMUTABLE);

        // 根据播放模式切换图片和文字
        switch (mode){
            // Modes map to icons and strings: 0 is list loop, 1 is single repeat and 2 is random.
            // Any other value leaves the mode button as the layout defines it.
            case 0:
                view.setTextViewCompoundDrawables(R.id.media_notification_mode, 0, R.drawable.icon_notification_repeat_circle, 0, 0);
                view.setTextViewText(R.id.media_notification_mode, context.getString(R.string.list_loop_text));
                break;
            case 1:
                view.setTextViewCompoundDrawables(R.id.media_notification_mode, 0, R.drawable.icon_notification_repeat_single, 0, 0);
                view.setTextViewText(R.id.media_notification_mode, context.getString(R.string.list_single_text));
                break;
            case 2:
                view.setTextViewCompoundDrawables(R.id.media_notification_mode, 0, R.drawable.icon_notification_repeat_random, 0, 0);
                view.setTextViewText(R.id.media_notification_mode, context.getString(R.string.list_random_text));
                break;
            default:
                break;
        }

        Intent modePendingIntent = new Intent(context, AudioService.class);
        // Sends ACTION_UPDATE_MODE whatever the current mode is, so the next mode is not chosen
        // here.
        modePendingIntent.setAction("ACTION_UPDATE_MODE");
        PendingIntent modePending = PendingIntent.getService(context, notificationId, modePendingIntent, PendingIntent.FLAG_IMMUTABLE);
        view.setOnClickPendingIntent(R.id.media_notification_mode,modePending);

        view.setOnClickPendingIntent(R.id.media_notification_prev, prePending);
        view.setOnClickPendingIntent(R.id.media_notification_title, pendingIntent);
        view.setOnClickPendingIntent(R.id.media_notification_image, pendingIntent);

        // 关闭
        Intent exitIntent = new Intent(context, AudioService.class);
        exitIntent.setAction("ACTION_EXIT");
        PendingIntent exitPending = PendingIntent.getService(context, notificationId,
                exitIntent, PendingIntent.FLAG_IMMUTABLE);
        view.setOnClickPendingIntent(R.id.media_notification_close, exitPending);

        view.setOnClickPendingIntent(R.id.media_notification_close, exitPending);

        // Loads only when there is a URL, a reload was requested and no stop is pending. The
        // SimpleTarget fixes the decoded size at 90 dp square.
        if(!TextUtils.isEmpty(coverUrl) && coverRefreshing && !stopRequested){
            try {
                LogUtil.log("cover:","刷新封面"+coverUrl);
                Glide.with(context)
                        .asBitmap()
                        .load(coverUrl)
                        .centerCrop()
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .into(new SimpleTarget<Bitmap>(SizeUtils.dp2px(90.0F), SizeUtils.dp2px(90.0F)) {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                // Cleared by the first bitmap delivered; a second load already
                                // started for the other layout still completes and sets its own
                                // view.
                                coverRefreshing =false;
                                view.setImageViewBitmap(R.id.media_notification_image, resource);
                                // Glide calls this on the main thread, outside the synchronized
                                // showNotification, so foreground is read as it stands when the
                                // image arrives.
                                if (notification != null && foreground) {
                                    // Posting id 12 again with the changed views makes the new
                                    // image visible, unless the notification was taken down.
                                    notificationManager.notify(12, notification);
                                }
                                LogUtil.log("cover:","刷新封面成功");
                            }
                        });
            }catch (Exception e){
                // Only exceptions thrown while starting the request land here. A failed load
                // leaves coverRefreshing true, so the next update tries again.
                e.printStackTrace();
            }
        }
    }
}
