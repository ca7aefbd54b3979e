/*
 * Listens for the server call that adds a subtitle line to the collection. On success it marks the
 * line collected, stores the returned Integer as the line's id, and redraws both icons through
 * SentenceStatusCallback.showCollected. A failure changes nothing.
 */
package com.lorvevia.ergedd.ui.phone.adapter;

import android.widget.ImageView;

import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.view.srt.SrtCue;

/**
 * Marks a subtitle line collected once the server has added it.
 */
public class LikeSentenceCallback extends BaseApiListener<Integer> {

    private final SrtCue line;
    private final ImageView collectionIcon;
    private final ImageView collectionedIcon;

    public LikeSentenceCallback(SrtCue line, ImageView collectionIcon, ImageView collectionedIcon) {
        this.line = line;
        this.collectionIcon = collectionIcon;
        this.collectionedIcon = collectionedIcon;
    }

    @Override
    public void onApiSuccess(Integer data) {
        line.collected = true;
        // The flag and the id are both set before showCollected runs, since it reads
        // line.collected to choose the icons.
        line.setId(data);
        SentenceStatusCallback.showCollected(line, collectionIcon, collectionedIcon);
    }

    @Override
    public void onApiFailure(ApiErrorMessage error) {
    }
}
