package com.lorvevia.ergedd.util;

import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.lorvevia.ergedd.ui.phone.adapter.listener.WordClickListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 单词点击: makes every English word of a TextView a clickable span that reports the word to the
 * listener set last before enableWordClick.
 */
public class TextSpanHelper {
    private static final Pattern WORD = Pattern.compile("[A-Za-z]+(?:['\u2019-][A-Za-z]+)*");
    private static WordClickListener wordClickListener;

    public static void setOnWordClickListener(WordClickListener listener) {
        wordClickListener = listener;
    }

    /**
     * The text must be spannable (set with BufferType.SPANNABLE). Each word reports its text,
     * range, index among the words, the Spannable and the view's text colour.
     */
    public static void enableWordClick(TextView textView) {
        final WordClickListener listener = wordClickListener;
        if (!(textView.getText() instanceof Spannable)) {
            textView.setText(textView.getText(), TextView.BufferType.SPANNABLE);
        }
        final Spannable spannable = (Spannable) textView.getText();
        final int oldColor = textView.getCurrentTextColor();
        Matcher matcher = WORD.matcher(spannable);
        int position = 0;
        while (matcher.find()) {
            final String word = matcher.group();
            final int start = matcher.start();
            final int end = matcher.end();
            final int index = position++;
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onWordClick(word, start, end, index, spannable, oldColor);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    if (listener != null) {
                        listener.updateDrawState(ds);
                    }
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
