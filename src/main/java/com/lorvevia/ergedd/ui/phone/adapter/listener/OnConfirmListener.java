package com.lorvevia.ergedd.ui.phone.adapter.listener;

/**
 * The picker dialog's confirm button, with the picked position and name.
 */
public interface OnConfirmListener {
    void onConfirm(int selectedIndex, String selectedName);
}
