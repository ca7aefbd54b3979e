package com.lorvevia.ergedd.util;

import com.lorvevia.ergedd.ui.phone.adapter.PlayerLineAdapter;
import com.lorvevia.ergedd.view.srt.SrtCue;

import java.util.List;

/**
 * The subtitle lines of the portrait line list and the line that is current there, for the
 * previous-line and next-line buttons.
 */
public class SubtitleController {

    public final List<SrtCue> lines;
    private final PlayerLineAdapter adapter;

    public SubtitleController(PlayerLineAdapter adapter) {
        this.adapter = adapter;
        this.lines = adapter.list;
    }

    public int getCurrentIndex() {
        return adapter.getSelectedPosition();
    }

    public void setCurrentIndex(int index) {
        adapter.setSelectedPosition(index);
    }
}
