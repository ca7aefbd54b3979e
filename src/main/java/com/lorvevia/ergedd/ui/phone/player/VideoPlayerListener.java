package com.lorvevia.ergedd.ui.phone.player;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;

import java.io.File;

/**
 * What a player view reports about its playback and about the caching of its stream. Every
 * method has an empty default, so a listener overrides only what it needs.
 */
public interface VideoPlayerListener {

    default void onPrepared() {
    }

    default void onFirstFrameRendered() {
    }

    /** Playback position in milliseconds. */
    default void onPositionUpdate(long position) {
    }

    default void onLoadingBegin() {
    }

    default void onLoadingEnd() {
    }

    default void onCompletion() {
    }

    default void onError(ErrorInfo errorInfo) {
    }

    default void onInfo(InfoBean infoBean) {
    }

    default void onStateChanged(int newState) {
    }

    /** The stream of url starts being written to file. */
    default void onCacheStart(File file, String url) {
    }

    /** percent of the stream of url is in file. */
    default void onCacheUpdate(File file, String url, int percent) {
    }

    /** The whole stream of url is in file. */
    default void onCacheAvailable(File file, String url) {
    }
}
