package com.lorvevia.ergedd.event;

/**
 * A step of deleting selected items: ACTION_ALL_SELECTED, ACTION_CANCEL_ALL_SELECTED, ACTION_DELETE_CONFIRM or ACTION_DELETE_COMPLETE.
 */
public class DeleteActionEvent {
    public String action;

    public DeleteActionEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
