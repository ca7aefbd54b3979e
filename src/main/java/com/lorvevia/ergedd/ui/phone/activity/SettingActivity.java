/*
 * Settings screen whose rows follow the sign-in state. Feedback opens directly for a signed-in
 * user; otherwise a tracking entry is marked and sign-in starts. The bind-phone row and sign-in
 * both go through startLogin. It tries a pre-login and opens the one-tap ELoginActivity on success
 * or PhoneNumberVerifyActivity on failure, passing the same status to either. onResume recomputes
 * which rows are visible, so returning from sign-in or binding updates the screen.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.track.TrackHelper;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.util.LoginHelper;
import com.lorvevia.ergedd.util.UserSessionUtil;
import com.lorvevia.ergedd.util.Utility;

/**
 * 设置: feedback, binding a phone number to an account that has none, and signing out.
 */
public class SettingActivity extends UIBaseActivity {

    /**
     * These are set in onCreate and read in onResume, which runs after it.
     */
    public View bindPhoneView;
    public View logoutView;

    public static void start(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, SettingActivity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setStatusBarAndNavigation(R.color.color_F7F7F7, R.color.black);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.setting_title);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.setting_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.preventRepeatClick(view);
                if (Utility.isLogin()) {
                    FeedbackActivity.start(mActivity);
                } else {
                    // The profile page opens feedback once the sign-in is done.
                    TrackHelper.INSTANCE.markEnter("feedback_mine");
                    // Status 0 asks the login screens to sign in.
                    startLogin(0);
                }
            }
        });
        bindPhoneView = findViewById(R.id.setting_bind_phone);
        bindPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.preventRepeatClick(view);
                // Status 1 asks the login screens to bind a phone number to the current account.
                startLogin(1);
            }
        });
        logoutView = findViewById(R.id.setting_logout);
        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Signing out clears the stored user and closes the screen, with no confirmation
                // step.
                UserSessionUtil.clearUser();
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean login = Utility.isLogin();
        // The row shows only for a signed-in account whose mobile is null or empty. After a
        // successful bind, the next resume hides it.
        bindPhoneView.setVisibility(login && TextUtils.isEmpty(User.getCurrent().mobile) ? View.VISIBLE : View.GONE);
        logoutView.setVisibility(login ? View.VISIBLE : View.GONE);
    }

    /**
     * One-tap when the pre-login succeeds, else the SMS code; status 0 signs in, 1 binds.
     */
    private void startLogin(final int status) {
        // The screen that opens depends only on whether the pre-login reports success or failure.
        LoginHelper.preLogin(new LoginHelper.LoginResultCallback() {
            @Override
            public void onSuccess() {
                ELoginActivity.start(mActivity, status);
            }

            @Override
            public void onFailed(String msg) {
                PhoneNumberVerifyActivity.start(mActivity, status);
            }
        });
    }
}
