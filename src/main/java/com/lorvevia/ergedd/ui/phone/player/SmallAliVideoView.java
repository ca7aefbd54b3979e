package com.lorvevia.ergedd.ui.phone.player;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The portrait player's video view: the same player as AliVideoView in the small frame above the
 * subtitle line list.
 */
public class SmallAliVideoView extends AliVideoView {

    public SmallAliVideoView(Context context) {
        super(context);
    }

    public SmallAliVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
