package com.lorvevia.ergedd.view.seekbar;

/**
 * A point on a MarkSeekBar, in the bar's own progress units.
 */
public class Mark {

    public final int position;

    public Mark(int position) {
        this.position = position;
    }
}
