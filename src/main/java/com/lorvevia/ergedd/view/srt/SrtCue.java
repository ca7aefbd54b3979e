package com.lorvevia.ergedd.view.srt;

/**
 * One subtitle line of an SRT file: its time range in milliseconds, the text and the translation
 * under it, and the state the line list shows (selected for reread, expanded, collected).
 */
public class SrtCue {

    private int id;
    private final long startTime;
    private final long endTime;
    private final String text;
    private final String translation;
    public boolean selected;
    public boolean collected;
    private boolean expanded;

    public SrtCue(int id, long startTime, long endTime, String text, String translation) {
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
        this.text = text;
        this.translation = translation;
    }

    /** The line's number in its file, then the id the collection has it under once it is known. */
    public int id() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getText() {
        return text;
    }

    public String getTranslation() {
        return translation;
    }

    public CharSequence content() {
        return text;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isCollected() {
        return collected;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
