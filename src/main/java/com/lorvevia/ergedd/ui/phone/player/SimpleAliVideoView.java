package com.lorvevia.ergedd.ui.phone.player;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The video view of list rows (study plan lessons): the same player as AliVideoView, played in
 * its row.
 */
public class SimpleAliVideoView extends AliVideoView {

    public SimpleAliVideoView(Context context) {
        super(context);
    }

    public SimpleAliVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
