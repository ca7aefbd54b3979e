/*
 * Pairs a text string with a float score; both fields are public and mutable.
 */
package com.lorvevia.ergedd.event;

public class ScoreResult {
    public String text;
    public float score;

    public ScoreResult(String text, float score) {
        this.text = text;
        this.score = score;
    }
}
