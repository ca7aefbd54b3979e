package com.lorvevia.ergedd.data;

/**
 * Unread messages of the profile tab.
 */
public class ProfileRedPoint {

    private int unread_count;

    public int getUnread_count() {
        return unread_count;
    }
}
