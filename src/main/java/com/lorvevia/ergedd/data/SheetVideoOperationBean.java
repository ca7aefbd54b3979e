package com.lorvevia.ergedd.data;

import com.lorvevia.ergedd.ui.phone.player.SimpleAliVideoView;

/**
 * The inline player of a level sheet's video module, by video id, and whether it plays.
 */
public class SheetVideoOperationBean {

    private int videoId;
    private boolean isPlay;
    private SimpleAliVideoView simpleAliVideoView;

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public void setPlay(boolean play) {
        isPlay = play;
    }

    public SimpleAliVideoView getSimpleAliVideoView() {
        return simpleAliVideoView;
    }

    public void setSimpleAliVideoView(SimpleAliVideoView simpleAliVideoView) {
        this.simpleAliVideoView = simpleAliVideoView;
    }
}
