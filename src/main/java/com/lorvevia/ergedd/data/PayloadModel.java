package com.lorvevia.ergedd.data;

/**
 * The payload of a push message: type 1 carries a scheme to open in action.
 */
public class PayloadModel {

    private int type;
    private String action;
    private String messageId;

    public int getType() {
        return type;
    }

    public String getAction() {
        return action;
    }

    public String getMessageId() {
        return messageId;
    }
}
