/*
 * Checks LrcParser on timed lyrics, where tag and blank lines are dropped, a line with two stamps
 * gives two entries and the entries come back sorted by time, and on untimed text, which gives
 * null.
 */
package com.lorvevia.ergedd.view.new_lrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;

public class LrcParserTest {

    @Test
    public void parsesTimedLinesInTimeOrderAndSkipsTags() {
        String lrc = "[ti:Twinkle]\n[ar:Kids]\n[00:12.50]Up above\n[01:05.00][00:03.20]Twinkle twinkle\n\n[00:20]How I wonder";
        List<LrcLine> lines = new LrcParser().parse(lrc);
        assertEquals(4, lines.size());
        assertEquals(3, lines.get(0).getTime());
        assertEquals("Twinkle twinkle", lines.get(0).getText());
        assertEquals("00:12.50", lines.get(1).getTimeText());
        // The stamp 00:12.50 gives 12, so getTime holds whole seconds while getTimeText keeps the
        // stamp as written.
        assertEquals(12, lines.get(1).getTime());
        assertEquals(20, lines.get(2).getTime());
        assertEquals(65, lines.get(3).getTime());
        assertEquals("Twinkle twinkle", lines.get(3).getText());
    }

    @Test
    public void textWithoutTimeTagsGivesNull() {
        assertNull(new LrcParser().parse("just words\n[ti:title]\nmore words"));
    }
}
