package com.lorvevia.ergedd.ui.phone.adapter.listener;

/**
 * The "more" button of the current sentence.
 */
public interface SentenceMoreListener {
    void onMoreClick();
}
