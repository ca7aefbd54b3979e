/*
 * Builds a permission message in code, with Cancel and settings buttons. Each button closes the
 * dialog and then calls the matching method of the listener set through setListener, if there is
 * one.
 */
package com.lorvevia.ergedd.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvevia.ergedd.R;

/**
 * Asks to open the permission settings: Cancel or Confirm, each reported to the listener.
 */
public class ConfirmDialog extends Dialog {

    public interface ConfirmListener {
        void cancel();

        void onConfirm();
    }

    /**
     * The dialog calls ConfirmListener only from its two buttons. When the dialog is cancelable, a
     * back press closes it without calling the listener.
     */
    private ConfirmListener listener;

    public ConfirmDialog(Context context, boolean cancelable) {
        super(context);
        // With false, the user can close the dialog only through the two buttons.
        setCancelable(cancelable);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        TextView message = new TextView(context);
        message.setText(R.string.confirm_permission_message);
        root.addView(message);
        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(R.string.player_dialog_cancel);
        // The dialog is dismissed before the listener runs. With a null listener, the button just
        // closes the dialog.
        cancel.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.cancel();
        });
        Button confirm = new Button(context);
        confirm.setText(R.string.confirm_permission_settings);
        confirm.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onConfirm();
        });
        buttons.addView(cancel);
        buttons.addView(confirm);
        root.addView(buttons);
        setContentView(root);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }
}
