package com.lorvevia.ergedd.data;

/**
 * The score of a read-aloud recording of a text.
 */
public class ReadScoreBean {

    private String text;
    private int score;

    public String getText() {
        return text;
    }

    public int getScore() {
        return score;
    }
}
