package com.lorvevia.ergedd.data;

import com.lorvevia.ergedd.ui.phone.player.SimpleAliVideoView;

/**
 * The inline player of a sheet video, and whether it plays.
 */
public class SheetVideoOperationBean {

    private int videoId;
    private boolean play;
    private SimpleAliVideoView simpleAliVideoView;

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    public SimpleAliVideoView getSimpleAliVideoView() {
        return simpleAliVideoView;
    }

    public void setSimpleAliVideoView(SimpleAliVideoView simpleAliVideoView) {
        this.simpleAliVideoView = simpleAliVideoView;
    }
}
