/*
 * Builds its layout in code: the message sits above a row of Cancel and OK buttons. Cancel only
 * closes the dialog. OK calls the listener set through setOkClickListener, if there is one, and
 * then closes.
 */
package com.lorvevia.ergedd.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvevia.ergedd.R;

/**
 * The player's confirm dialog: a message with OK and Cancel. OK runs its listener, then closes.
 */
public class PlayerDialog extends Dialog {

    private View.OnClickListener okClickListener;
    private String url;

    public PlayerDialog(Activity activity, String message) {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        // Converts 20 dp to pixels: with a density of 3, the padding is 60 px on each side.
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        TextView messageView = new TextView(activity);
        messageView.setText(message);
        root.addView(messageView);
        LinearLayout buttons = new LinearLayout(activity);
        Button cancel = new Button(activity);
        cancel.setText(R.string.player_dialog_cancel);
        cancel.setOnClickListener(v -> dismiss());
        Button ok = new Button(activity);
        ok.setText(R.string.player_dialog_ok);
        // The listener is read when the button is tapped, so one set after construction still
        // runs. With none set, OK just closes the dialog.
        ok.setOnClickListener(v -> {
            if (okClickListener != null) {
                okClickListener.onClick(v);
            }
            // Dismissing comes after the listener, so the listener runs while the dialog is still
            // showing.
            dismiss();
        });
        buttons.addView(cancel);
        buttons.addView(ok);
        root.addView(buttons);
        setContentView(root);
    }

    public void setOkClickListener(View.OnClickListener listener) {
        okClickListener = listener;
    }

    /** The address the dialog is about (the video being cast). */
    public void setUrl(String url) {
        this.url = url;
    }
}
