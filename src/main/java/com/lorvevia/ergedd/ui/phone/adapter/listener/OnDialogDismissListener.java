package com.lorvevia.ergedd.ui.phone.adapter.listener;

/**
 * A dialog closed; from names what it showed.
 */
public interface OnDialogDismissListener {
    void onDismiss(String from);
}
