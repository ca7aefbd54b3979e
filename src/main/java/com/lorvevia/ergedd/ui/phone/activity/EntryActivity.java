/*
 * Launch entry reached through the "/home/splash" route. A push payload JSON of type 1 supplies
 * the scheme from its action and appends trace_tag from the message id when absent; the source
 * becomes "push" and the gttask and gtaction extras are stored. Without a payload, the scheme and
 * source come from intent extras, falling back to values saved in Preferences. If another task
 * already exists and the launch came from the launcher, the activity closes without forwarding;
 * otherwise toSplash runs.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.common.AppGlobals;
import com.lorvevia.ergedd.data.PayloadModel;
import com.lorvevia.ergedd.router.RouteHelper;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.splash.activity.SplashActivity;

/**
 * Records the launch scheme (push payload or intent extras) and forwards to the splash screen.
 */
@Route(path = "/home/splash")
public class EntryActivity extends UIBaseActivity {

    private void toSplash() {
        // Passes the incoming data URI to SplashActivity with CLEAR_TOP. finish runs even if
        // starting it throws.
        try {
            Uri uri = getIntent().getData();
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RouteHelper.getInstance().inject(this);
        String payload = getIntent().getStringExtra("payload");
        try {
            if (!TextUtils.isEmpty(payload)) {
                PayloadModel payloadModel = new Gson().fromJson(payload, PayloadModel.class);
                // Payload types other than 1 leave AppGlobals unchanged. A payload that parses to
                // null throws, and the empty catch below swallows it.
                if (payloadModel.getType() == 1) {
                    String scheme = payloadModel.getAction();
                    Uri uri = Uri.parse(scheme);
                    if (TextUtils.isEmpty(uri.getQueryParameter("trace_tag"))) {
                        if (!TextUtils.isEmpty(payloadModel.getMessageId())) {
                            if (uri.getQueryParameterNames().size() > 0) {
                                scheme += "&trace_tag=" + payloadModel.getMessageId();
                            } else {
                                scheme += "?trace_tag=" + payloadModel.getMessageId();
                            }
                        }
                    }
                    AppGlobals.schemeSource = "push";
                    AppGlobals.schemeUrl = scheme;
                    AppGlobals.gtTask = getIntent().getStringExtra("gttask");
                    AppGlobals.gtAction = getIntent().getStringExtra("gtaction");
                }
            } else {
                AppGlobals.schemeUrl = getIntent().getStringExtra("scheme");
                AppGlobals.schemeSource = getIntent().getStringExtra("scheme_source");
                // An empty scheme_source falls back to the saved push source; when that source is
                // "push", the saved push scheme replaces the scheme extra.
                if (TextUtils.isEmpty(AppGlobals.schemeSource)) {
                    AppGlobals.schemeSource = Preferences.getInstance(AppContext.getInstance()).getPushSchemeSource();
                }
                if ("push".equals(AppGlobals.schemeSource)) {
                    AppGlobals.schemeUrl = Preferences.getInstance(AppContext.getInstance()).getPushScheme();
                }
            }
        } catch (Exception e) {
        }


        try {
            // AppGlobals is already updated at this point. A launcher start over an existing task
            // just finishes, which brings back that task instead of restarting the splash screen.
            if (!isTaskRoot()) {
                Intent intent = getIntent();
                if (intent != null) {
                    String action = intent.getAction();
                    if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                        finish();
                        return;
                    }
                }
            }
        } catch (Exception e) {
        }
        toSplash();
    }
}
