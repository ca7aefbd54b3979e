/*
 * Stand-in for the closed Aliyun player SDK's player (com.aliyun.player.AliPlayer), whose decoder and
 * renderer are native Android code. Own code, written from the app's callers.
 *
 * It "plays" a UrlSource on a clock of its own and tells the listeners what a real player would, on
 * the main looper (so Robolectric's looper drives it):
 * - prepare(): loading begin, loading end, state prepared, onPrepared; with auto play an InfoBean
 *   AutoPlayStart and start().
 * - start(): state started; on the first start after prepare an InfoBean BufferedPosition (the
 *   duration: nothing is downloaded) and onRenderingStart; then an InfoBean CurrentPosition every
 *   500 ms of playback (the step grows with the speed); at the end state completion and
 *   onCompletion, or with loop an InfoBean LoopingStart and playback from 0.
 * - pause()/stop()/release() stop the clock; seekTo(ms): loading begin/end, onSeekComplete and the
 *   new position.
 * - Duration: the URL's query parameter "duration" in seconds (decimals allowed; also found inside a
 *   proxy URL that encodes the original one, or in the text of a local file, as the backend
 *   stand-in's media files give it), otherwise 60 seconds.
 * - Errors (state error, onError): code 1 when the source has no URI, code 2 when the URI is a local
 *   file (a path or file://) that does not exist. Nothing is fetched from the network.
 * Nothing is drawn: setDisplay/setSurface are accepted and ignored.
 */
package com.aliyun.player;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.source.UrlSource;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AliPlayer implements IPlayer {

    private static final int ERROR_NO_SOURCE = 1;
    private static final int ERROR_FILE_NOT_FOUND = 2;

    private static final long DEFAULT_DURATION_MS = 60_000L;
    private static final long TICK_MS = 500L;
    private static final Pattern DURATION = Pattern.compile("[?&]duration=(\\d+(?:\\.\\d+)?)");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::onTick;

    private UrlSource source;
    private int state = idle;
    private long duration;
    private long position;
    private float speed = 1f;
    private boolean autoPlay;
    private boolean loop;
    private boolean mute;
    private boolean renderingStarted;

    private OnPreparedListener onPreparedListener;
    private OnRenderingStartListener onRenderingStartListener;
    private OnInfoListener onInfoListener;
    private OnLoadingStatusListener onLoadingStatusListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnStateChangedListener onStateChangedListener;
    private OnSeekCompleteListener onSeekCompleteListener;

    AliPlayer() {
    }

    public void setDataSource(UrlSource source) {
        handler.removeCallbacksAndMessages(null);
        this.source = source;
        duration = 0;
        position = 0;
        setState(initalized);
    }

    @Override
    public void prepare() {
        handler.removeCallbacksAndMessages(null);
        final String uri = source != null ? source.getUri() : null;
        handler.post(() -> {
            if (uri == null || uri.isEmpty()) {
                fail(ERROR_NO_SOURCE, "no source", uri);
                return;
            }
            String path = uri.startsWith("file://") ? uri.substring(7) : uri;
            if (path.startsWith("/") && !new File(path).exists()) {
                fail(ERROR_FILE_NOT_FOUND, "file not found", uri);
                return;
            }
            if (onLoadingStatusListener != null) {
                onLoadingStatusListener.onLoadingBegin();
                onLoadingStatusListener.onLoadingProgress(100, 0f);
                onLoadingStatusListener.onLoadingEnd();
            }
            duration = durationOf(uri);
            position = 0;
            renderingStarted = false;
            setState(prepared);
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared();
            }
            if (autoPlay && state == prepared) {
                info(InfoCode.AutoPlayStart, 0);
                start();
            }
        });
    }

    @Override
    public void start() {
        if (state != prepared && state != paused && state != completion) {
            return;
        }
        if (state == completion) {
            position = 0;
        }
        setState(started);
        if (!renderingStarted) {
            renderingStarted = true;
            info(InfoCode.BufferedPosition, duration);
            if (onRenderingStartListener != null) {
                onRenderingStartListener.onRenderingStart();
            }
        }
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MS);
    }

    @Override
    public void pause() {
        if (state == started) {
            handler.removeCallbacks(tick);
            setState(paused);
        }
    }

    @Override
    public void stop() {
        handler.removeCallbacksAndMessages(null);
        if (state != idle) {
            setState(stopped);
        }
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        state = idle;
        source = null;
        onPreparedListener = null;
        onRenderingStartListener = null;
        onInfoListener = null;
        onLoadingStatusListener = null;
        onCompletionListener = null;
        onErrorListener = null;
        onStateChangedListener = null;
        onSeekCompleteListener = null;
    }

    @Override
    public void seekTo(long position) {
        if (state != prepared && state != started && state != paused && state != completion) {
            return;
        }
        this.position = Math.max(0, Math.min(position, duration));
        handler.post(() -> {
            if (onLoadingStatusListener != null) {
                onLoadingStatusListener.onLoadingBegin();
                onLoadingStatusListener.onLoadingEnd();
            }
            if (onSeekCompleteListener != null) {
                onSeekCompleteListener.onSeekComplete();
            }
            info(InfoCode.CurrentPosition, this.position);
        });
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public float getSpeed() {
        return speed;
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    @Override
    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    @Override
    public boolean isLoop() {
        return loop;
    }

    @Override
    public void setMute(boolean mute) {
        this.mute = mute;
    }

    @Override
    public boolean isMute() {
        return mute;
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
    }

    @Override
    public void setSurface(Surface surface) {
    }

    private void onTick() {
        if (state != started) {
            return;
        }
        position = Math.min(duration, position + (long) (TICK_MS * speed));
        info(InfoCode.CurrentPosition, position);
        if (position < duration) {
            handler.postDelayed(tick, TICK_MS);
        } else if (loop) {
            position = 0;
            info(InfoCode.LoopingStart, 0);
            handler.postDelayed(tick, TICK_MS);
        } else {
            setState(completion);
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion();
            }
        }
    }

    private void setState(int newState) {
        state = newState;
        if (onStateChangedListener != null) {
            onStateChangedListener.onStateChanged(newState);
        }
    }

    private void info(InfoCode code, long value) {
        if (onInfoListener != null) {
            InfoBean bean = new InfoBean();
            bean.setCode(code);
            bean.setExtraValue(value);
            onInfoListener.onInfo(bean);
        }
    }

    private void fail(int code, String msg, String uri) {
        setState(error);
        if (onErrorListener != null) {
            ErrorInfo info = new ErrorInfo();
            info.setCode(code);
            info.setMsg(msg);
            info.setExtra(uri);
            onErrorListener.onError(info);
        }
    }

    private static long durationOf(String uri) {
        String url = uri;
        File file = new File(uri.startsWith("file://") ? uri.substring(7) : uri);
        if (file.isFile()) {
            try {
                url = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } catch (Exception ignored) {
                // unreadable: no duration in it
            }
        }
        try {
            url = URLDecoder.decode(url, "UTF-8");
        } catch (Exception ignored) {
            // not encoded: read the URI as it is
        }
        Matcher m = DURATION.matcher(url);
        return m.find() ? (long) (Double.parseDouble(m.group(1)) * 1000) : DEFAULT_DURATION_MS;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnRenderingStartListener(OnRenderingStartListener listener) {
        onRenderingStartListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    @Override
    public void setOnLoadingStatusListener(OnLoadingStatusListener listener) {
        onLoadingStatusListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnStateChangedListener(OnStateChangedListener listener) {
        onStateChangedListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }
}
