package com.lorvevia.ergedd.event;

/**
 * Cancels a delete in progress: the action, the position (-1 for none) and the kind of content.
 */
public class DeleteCancelEvent {
    public String action;
    public int position;
    public String type;

    public DeleteCancelEvent(String action, int position, String type) {
        this.action = action;
        this.position = position;
        this.type = type;
    }
}
