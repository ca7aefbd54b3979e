/*
 * Turns SRT text into SrtCue objects, one for each blank-line-separated block that holds a timing
 * line. parse splits the text into blocks, takes the first line in each block that TIMES matches,
 * and reads the next two lines as text and translation. millis turns one side of the match into
 * milliseconds.
 */
package com.lorvevia.ergedd.view.srt;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the text of an SRT file: blocks of a number, a "00:00:01,000 --> 00:00:03,500" line and
 * one or two text lines (the sentence, then its translation), separated by blank lines.
 */
public class SrtParser {

    private static final Pattern TIMES = Pattern.compile(
            "(\\d+):(\\d{2}):(\\d{2})[,.](\\d{1,3})\\s*-->\\s*(\\d+):(\\d{2}):(\\d{2})[,.](\\d{1,3})");

    public List<SrtCue> parse(String content) {
        List<SrtCue> cues = new ArrayList<>();
        if (content == null) {
            return cues;
        }
        // Carriage returns and a byte order mark are removed first, so Windows line ends and a BOM
        // neither break the blank-line split nor the line split below.
        String[] blocks = content.replace("\r", "").replace("\uFEFF", "").split("\n\\s*\n");
        for (String block : blocks) {
            String[] lines = block.trim().split("\n");
            // Lines before the timing line, such as the block number, are passed over, and only
            // the first match counts; a block without one adds no cue.
            for (int i = 0; i < lines.length; i++) {
                Matcher m = TIMES.matcher(lines[i]);
                if (!m.find()) {
                    continue;
                }
                // A missing text or translation line becomes an empty string.
                String text = i + 1 < lines.length ? lines[i + 1].trim() : "";
                String translation = i + 2 < lines.length ? lines[i + 2].trim() : "";
                // The id is the cue's 1-based place in the result, not the number written in the
                // file.
                cues.add(new SrtCue(cues.size() + 1, millis(m, 1), millis(m, 5), text, translation));
                break;
            }
        }
        return cues;
    }

    /**
     * The group is 1 for the start time and 5 for the end time. The fraction is padded on the
     * right, so 00:00:03,5 gives "500" and ((0*60+0)*60+3)*1000+500 = 3500.
     */
    private static long millis(Matcher m, int group) {
        String ms = m.group(group + 3);
        while (ms.length() < 3) {
            ms = ms + "0";
        }
        return ((Long.parseLong(m.group(group)) * 60 + Long.parseLong(m.group(group + 1))) * 60
                + Long.parseLong(m.group(group + 2))) * 1000 + Long.parseLong(ms);
    }
}
