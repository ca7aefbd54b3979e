/*
 * Shows the dialog_privacy layout, rewrites its body text so the two bracketed agreement titles
 * become links, and wires the two buttons. Both buttons dismiss first and then call the listener,
 * so the listener runs after the dialog is gone. With no listener set, a tap only closes the
 * dialog. onCreate reads fromLaunch to decide whether the dialog can be cancelled and which
 * refusal label to use, so the value has to be passed in at construction.
 */
package com.lorvevia.ergedd.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.common.AppGlobals;
import com.lorvevia.ergedd.util.TextStyleUtil;

import java.util.Arrays;

/**
 * Asks the user to agree to the user agreement and privacy policy, both named as links to their
 * pages. At app start (fromLaunch) it can't be dismissed by back or by touching outside, and
 * refusing reads "disagree and exit".
 */
public class PrivacyDialog extends Dialog {

    /**
     * Only the two buttons call these methods. Back or an outside touch, when allowed, closes the
     * dialog without calling either one.
     */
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
        // Must be called before setContentView, because window features cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_privacy);
        setCancelable(!fromLaunch);
        setCanceledOnTouchOutside(!fromLaunch);

        // The titles are wrapped in 《》 brackets. These bracketed strings are what
        // TextStyleUtil.link is given to mark in the body text, each paired with its page address
        // from AppGlobals.
        String textProtocol = "《" + getContext().getString(R.string.user_agreement) + "》";
        String textService = "《" + getContext().getString(R.string.privacy_agreement) + "》";
        TextView contentView = findViewById(R.id.privacy_content);
        contentView.setText(TextStyleUtil.buildLinkText(AppContext.getInstance(), contentView.getText().toString(), 0,
                Arrays.asList(TextStyleUtil.link(textProtocol, AppGlobals.userAgreementUrl),
                        TextStyleUtil.link(textService, AppGlobals.privacyAgreementUrl)), true));
        // Without LinkMovementMethod, the clickable spans in the text would not respond to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());

        TextView cancelView = findViewById(R.id.privacy_cancel);
        // When the dialog opens at app start, the refusal button uses the exit label; otherwise it
        // uses the plain disagree label.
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
