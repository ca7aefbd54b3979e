package com.lorvevia.ergedd.ui.phone.adapter.listener;

/**
 * The word dialog's collect button: collect is the new state, action the like id.
 */
public interface OnCollectionWordListener {
    void onCollect(boolean collect, String word, int action);
}
