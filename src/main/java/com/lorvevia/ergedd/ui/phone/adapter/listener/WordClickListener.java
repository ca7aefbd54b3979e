package com.lorvevia.ergedd.ui.phone.adapter.listener;

import android.text.Spannable;
import android.text.TextPaint;

/**
 * A word span tapped in a text: the word, its range in the text, the text's Spannable and the
 * colour the word had; updateDrawState paints the clickable words.
 */
public interface WordClickListener {
    void onWordClick(String text, int frontLen, int endLen, int position, Spannable builder, int oldColor);

    void updateDrawState(TextPaint ds);
}
