/*
 * Listens for the server call that removes a subtitle line from the collection. On success it
 * clears the line's collected flag and redraws both icons through
 * SentenceStatusCallback.showCollected. A failure leaves the flag and the icons as they were.
 */
package com.lorvevia.ergedd.ui.phone.adapter;

import android.widget.ImageView;

import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.view.srt.SrtCue;

/**
 * Marks a subtitle line not collected once the server has removed it.
 */
public class BatchUnlikeCallback extends BaseApiListener<Integer> {

    private final SrtCue line;
    private final ImageView collectionIcon;
    private final ImageView collectionedIcon;

    public BatchUnlikeCallback(SrtCue line, ImageView collectionIcon, ImageView collectionedIcon) {
        this.line = line;
        this.collectionIcon = collectionIcon;
        this.collectionedIcon = collectionedIcon;
    }

    @Override
    public void onApiSuccess(Integer data) {
        // The flag is cleared before the redraw because showCollected reads it to pick the image
        // and the mark's visibility.
        line.collected = false;
        SentenceStatusCallback.showCollected(line, collectionIcon, collectionedIcon);
    }

    @Override
    public void onApiFailure(ApiErrorMessage error) {
    }
}
