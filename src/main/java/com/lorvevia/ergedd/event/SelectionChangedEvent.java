package com.lorvevia.ergedd.event;

/**
 * Selection state of the collection list: ACTION_ALL_SELECTED, ACTION_PART_SELECTED or ACTION_ALL_UNSELECTED.
 */
public class SelectionChangedEvent {
    public String action;

    public SelectionChangedEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
