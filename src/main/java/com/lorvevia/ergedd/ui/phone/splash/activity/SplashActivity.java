package com.lorvevia.ergedd.ui.phone.splash.activity;

import android.os.Bundle;

import com.brironix.ergedd.util.AppInitializer;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.activity.ChildMainActivity;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;
import com.lorvevia.ergedd.view.dialog.PrivacyDialog;

/**
 * Start screen between EntryActivity and MainActivity. On the first run it asks for the user
 * agreement; agreeing stores the flag that AppInitializer.onUserAgreed checks and runs the
 * start-up that waits for it. A refusal leaves the app. The launch Uri is handed on to MainActivity,
 * or to the child-mode home while the main page is in child mode.
 */
public class SplashActivity extends UIBaseActivity {

    public static final String KEY_USER_AGREEMENT = "key_user_agreement";

    private PrivacyDialog privacyDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        if (Preferences.getInstance(this).isFlagSet(KEY_USER_AGREEMENT)) {
            toMain();
            return;
        }
        privacyDialog = new PrivacyDialog(this, true);
        privacyDialog.setListener(new PrivacyDialog.Listener() {
            @Override
            public void onAgree() {
                Preferences.getInstance(SplashActivity.this).setBooleanValue(KEY_USER_AGREEMENT, true);
                AppInitializer.onUserAgreed(getApplication(), true);
                toMain();
            }

            @Override
            public void cancel() {
                finish();
            }
        });
        privacyDialog.show();
    }

    private void toMain() {
        if (Preferences.getInstance(this).isMainPageChildMode()) {
            ChildMainActivity.start(this, getIntent().getData());
        } else {
            MainActivity.startWithData(this, getIntent().getData());
        }
        finish();
    }

    @Override
    public void onDestroy() {
        if (privacyDialog != null) {
            privacyDialog.dismiss();
            privacyDialog = null;
        }
        super.onDestroy();
    }
}
