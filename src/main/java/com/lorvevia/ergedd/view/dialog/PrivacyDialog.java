package com.lorvevia.ergedd.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorvevia.ergedd.R;

/**
 * Asks the user to agree to the user agreement and privacy policy. At app start (fromLaunch) it
 * can't be dismissed by back or by touching outside, and refusing reads "disagree and exit".
 */
public class PrivacyDialog extends Dialog {

    public interface Listener {
        void onAgree();

        void cancel();
    }

    private final boolean fromLaunch;
    private Listener listener;

    public PrivacyDialog(Activity activity, boolean fromLaunch) {
        super(activity);
        this.fromLaunch = fromLaunch;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_privacy);
        setCancelable(!fromLaunch);
        setCanceledOnTouchOutside(!fromLaunch);

        TextView cancelView = findViewById(R.id.privacy_cancel);
        cancelView.setText(fromLaunch ? R.string.privacy_dialog_exit : R.string.privacy_dialog_disagree);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.cancel();
                }
            }
        });
        findViewById(R.id.privacy_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onAgree();
                }
            }
        });
    }
}
