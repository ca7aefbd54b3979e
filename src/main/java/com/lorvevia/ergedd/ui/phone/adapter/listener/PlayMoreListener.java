package com.lorvevia.ergedd.ui.phone.adapter.listener;

import com.lorvevia.ergedd.data.Subtitle;
import com.lorvevia.ergedd.data.TripeSpeed;
import com.lorvevia.ergedd.data.VideoSource;

/**
 * The player's settings panels (the "more" popup, the more dialog and the vertical function bar)
 * report the choices made in them. Each panel reports only some of them, so all are optional.
 */
public interface PlayMoreListener {

    default void onSpeedSelected(TripeSpeed speed, int position) {
    }

    default void onSubtitleSelected(Subtitle subtitle) {
    }

    default void onSourceSelected(VideoSource videoSource) {
    }

    default void onAutoPlayEnabled() {
    }

    default void onAutoPlayDisabled() {
    }

    default void onAutoPlayChanged(Boolean enabled) {
    }

    default void onPlayModeSelected(int mode) {
    }

    default void onLoopChanged(Boolean enabled) {
    }

    default void onTimerSelected(int index) {
    }

    default void onAudioOnlyChanged(Boolean enabled) {
    }

    default void onEyeCareChanged(Boolean enabled) {
    }

    default void onVipStateChanged(Boolean state) {
    }

    default void onVipFlagChanged(Boolean state) {
    }

    default void onLiveFlagChanged(Boolean state) {
    }

    default void onTipVisibilityChanged(Boolean state) {
    }

    default void onCollect() {
    }

    default void onUncollect() {
    }

    default void onShare() {
    }

    default void onFeedback() {
    }

    default void onSettingClick() {
    }

    default void onOtherSelected() {
    }

    default void onDismiss() {
    }
}
