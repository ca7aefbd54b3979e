/*
 * Plays a short raw sound once on a new MediaPlayer, which releases itself when playback
 * completes.
 */
package com.lorvevia.ergedd.util;

import android.media.MediaPlayer;

import com.blankj.utilcode.util.Utils;

/**
 * 播放提示音 (a raw resource), released when it ends.
 */
public class SoundPlayer {

    public static void play(int rawRes) {
        MediaPlayer player = MediaPlayer.create(Utils.getApp(), rawRes);
        // MediaPlayer.create returns null when the resource can't be prepared, and then nothing
        // plays.
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }
}
