/*
 * Builds a dialog in code with a title, a message, a random addition question, a number field and
 * a confirm button. Only an entry equal to the sum calls the unlock listener, then the confirm
 * listener, and then closes the dialog. A wrong entry empties the field and shows a toast.
 */
package com.lorvevia.ergedd.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.util.ToastUtil;

import java.util.Random;

/**
 * The parent gate: a sum a child can't yet work out. The right answer unlocks and runs the
 * confirm listener; a wrong one keeps the gate closed.
 */
public class UnlockDialog extends Dialog {

    public interface OnUnlockListener {
        void onUnlock();

        void onShow();
    }

    public UnlockDialog(Activity activity, String title, String message, View.OnClickListener confirmListener,
                        DialogInterface.OnDismissListener dismissListener, OnUnlockListener unlockListener,
                        String source, boolean cancelable) {
        super(activity);
        Random random = new Random();
        // Each addend falls in 10..49, so the answer is in 20..98. For a = 23 and b = 41, the
        // prompt reads "23 + 41 = ?" and the answer is 64.
        int a = 10 + random.nextInt(40);
        int b = 10 + random.nextInt(40);
        final int answer = a + b;
        setCancelable(cancelable);
        setOnDismissListener(dismissListener);
        // Runs every time the dialog is shown, not only the first time.
        setOnShowListener(d -> unlockListener.onShow());

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        root.addView(titleView);
        TextView messageView = new TextView(activity);
        messageView.setText(message);
        root.addView(messageView);
        TextView question = new TextView(activity);
        question.setText(a + " + " + b + " = ?");
        root.addView(question);
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        root.addView(input);
        Button confirm = new Button(activity);
        confirm.setText(R.string.player_dialog_ok);
        confirm.setOnClickListener(v -> {
            // The entry is compared as text after trimming, so " 64 " passes but "064" does not.
            if (String.valueOf(answer).equals(input.getText().toString().trim())) {
                unlockListener.onUnlock();
                // Both listeners run before dismiss, so the dismiss listener is the last to hear
                // of it.
                confirmListener.onClick(v);
                dismiss();
            } else {
                input.setText("");
                ToastUtil.show(R.string.unlock_wrong_answer);
            }
        });
        root.addView(confirm);
        setContentView(root);
    }
}
