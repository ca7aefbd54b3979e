package com.lorvevia.ergedd.event;

/**
 * Selection state of a list in select mode: ACTION_ALL_SELECTED, ACTION_PART_SELECTED or ACTION_ALL_UNSELECTED.
 */
public class ActionEvent {
    public String action;

    public ActionEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
