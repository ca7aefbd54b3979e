package com.lorvevia.ergedd.ui.phone.adapter;

import android.view.View;
import android.widget.ImageView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.CollectionStatusData;
import com.lorvevia.ergedd.view.srt.SrtCue;

/**
 * Shows whether a subtitle line is in the user's collection, from the server's answer.
 */
public class SentenceStatusCallback extends BaseApiListener<CollectionStatusData> {

    private final SrtCue line;
    private final ImageView collectionIcon;
    private final ImageView collectionedIcon;

    public SentenceStatusCallback(SrtCue line, ImageView collectionIcon, ImageView collectionedIcon) {
        this.line = line;
        this.collectionIcon = collectionIcon;
        this.collectionedIcon = collectionedIcon;
    }

    @Override
    public void onApiSuccess(CollectionStatusData data) {
        line.collected = data != null && data.isLiked();
        line.setId(data != null ? data.getLike_id() : 0);
        showCollected(line, collectionIcon, collectionedIcon);
    }

    /**
     * Shows the line's collected state as PlayerLineAdapter's bind does: the collection icon stays
     * (it takes the taps) with the collected or uncollected image, and the mark beside it shows
     * only once collected (the like and unlike callbacks use it too).
     */
    static void showCollected(SrtCue line, ImageView collectionIcon, ImageView collectionedIcon) {
        if (collectionIcon != null) {
            collectionIcon.setImageResource(line.collected ? R.drawable.sentence_collectioned : R.drawable.sentence_uncollection);
        }
        if (collectionedIcon != null) {
            collectionedIcon.setVisibility(line.collected ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onApiFailure(ApiErrorMessage error) {
    }
}
