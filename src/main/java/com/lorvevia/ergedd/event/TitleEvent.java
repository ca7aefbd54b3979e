/*
 * Carries one public title string, also returned by getTitle; a null title is accepted.
 */
package com.lorvevia.ergedd.event;

public class TitleEvent {
    public String title;

    public TitleEvent(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
