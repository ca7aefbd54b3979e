package com.lorvevia.ergedd.data;

/**
 * Whether the free VIP offer may be shown to the user.
 */
public class FreeVipCheckResp {

    private boolean show_dialog;

    public boolean getShow_dialog() {
        return show_dialog;
    }
}
