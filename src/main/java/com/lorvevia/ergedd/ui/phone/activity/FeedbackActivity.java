/*
 * Opens the backend's feedback page inside the app. onCreate sets the layout, lets showWebPage
 * wire the title bar and set up the web view, loads the page, and onDestroy destroys that same web
 * view.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.common.AppConfig;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;

/**
 * 意见反馈: the backend's feedback page.
 */
public class FeedbackActivity extends UIBaseActivity {

    public WebView webView;

    /**
     * A null activity starts nothing.
     */
    public static void start(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, FeedbackActivity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        webView = showWebPage(this, R.string.feedback_title);
        // The path is appended to AppConfig.baseUrl as is, with no separator added between them.
        webView.loadUrl(AppConfig.baseUrl + "h5/feedback");
    }

    /**
     * Titles the screen's bar, whose back button closes it, and gives its web view with scripts on
     * (the VIP page's screen uses it too).
     */
    public static WebView showWebPage(final Activity activity, int title) {
        ((TextView) activity.findViewById(R.id.title_text)).setText(title);
        // Any activity passed in must have title_text, title_back and web_view in its current
        // layout; the lookups are not null-checked.
        activity.findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        WebView webView = activity.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes links open inside this web view instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        return webView;
    }

    @Override
    public void onDestroy() {
        // Destroyed before super.onDestroy, while the activity still holds the view.
        webView.destroy();
        super.onDestroy();
    }
}
