package com.lorvevia.ergedd.ui.phone.adapter.listener;

/**
 * A word tapped in a subtitle line, to be looked up.
 */
public interface WordSelectListener {
    boolean onQueryWord(String word);
}
