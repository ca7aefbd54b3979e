package com.lorvevia.ergedd.data;

/**
 * Whether the free VIP offer may be shown to the user, and its message.
 */
public class FreeVipCheckResp {

    private boolean is_show_dialog;
    private String message;

    public boolean getIs_show_dialog() {
        return is_show_dialog;
    }

    public String getMessage() {
        return message;
    }
}
