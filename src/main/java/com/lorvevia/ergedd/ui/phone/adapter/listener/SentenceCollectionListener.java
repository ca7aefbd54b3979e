package com.lorvevia.ergedd.ui.phone.adapter.listener;

/**
 * The current sentence's collected state changed.
 */
public interface SentenceCollectionListener {
    void onCollectionChanged(boolean collected);
}
