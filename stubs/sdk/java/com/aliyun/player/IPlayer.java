/*
 * Stand-in for the closed Aliyun player SDK (com.aliyun.sdk.android:AliyunPlayer), which no registry
 * here serves and whose renderer is native Android code. Own code, written from the app's callers:
 * the playback calls and listener interfaces of a player; AliPlayer is the one implementation.
 */
package com.aliyun.player;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;

public interface IPlayer {

    /** States reported through OnStateChangedListener. */
    int idle = 0;
    int initalized = 1;
    int prepared = 2;
    int started = 3;
    int paused = 4;
    int stopped = 5;
    int completion = 6;
    int error = 7;

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnRenderingStartListener {
        void onRenderingStart();
    }

    interface OnInfoListener {
        void onInfo(InfoBean infoBean);
    }

    interface OnLoadingStatusListener {
        void onLoadingBegin();

        void onLoadingProgress(int percent, float netSpeed);

        void onLoadingEnd();
    }

    interface OnCompletionListener {
        void onCompletion();
    }

    interface OnErrorListener {
        void onError(ErrorInfo errorInfo);
    }

    interface OnStateChangedListener {
        void onStateChanged(int newState);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete();
    }

    void prepare();

    void start();

    void pause();

    void stop();

    void release();

    void seekTo(long position);

    long getDuration();

    void setSpeed(float speed);

    float getSpeed();

    void setAutoPlay(boolean autoPlay);

    void setLoop(boolean loop);

    boolean isLoop();

    void setMute(boolean mute);

    boolean isMute();

    void setDisplay(SurfaceHolder holder);

    void setSurface(Surface surface);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnRenderingStartListener(OnRenderingStartListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnLoadingStatusListener(OnLoadingStatusListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnStateChangedListener(OnStateChangedListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);
}
