package com.lorvevia.ergedd.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.common.AppConfig;
import com.lorvevia.ergedd.helper.RecordHelper;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.activity.FeedbackActivity;

/**
 * The VIP (discount) web page. The page, source and entrance it was opened from travel with the
 * page's address, so the page can tell where the user came from. Nothing is bought here.
 */
public class VipWebActivity extends UIBaseActivity {

    private static final String EXTRA_PAGE = "page";
    private static final String EXTRA_SOURCE = "source";
    private static final String EXTRA_ENTRANCE = "entrance";

    public WebView webView;

    /**
     * Read-aloud scoring asked for by the page: the score (or "{}") goes back to its
     * onRecordResult.
     */
    private final RecordHelper recordHelper = new RecordHelper(new RecordHelper.RecordCallback() {
        @Override
        public void onResult(String jsonResult) {
            webView.evaluateJavascript("onRecordResult('" + RecordHelper.escapeJs(jsonResult) + "')", null);
        }
    });

    /**
     * The page's bridge, window.android: startRecord({"word","album_id","video_id"}).
     */
    public class RecordBridge {
        @JavascriptInterface
        public void startRecord(final String json) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recordHelper.handleRecordRequest(VipWebActivity.this, json);
                }
            });
        }
    }

    /**
     * Has no caller's Context, so it starts the screen from the application in a new task.
     */
    public static void launch(String page, String source, String entrance) {
        Context context = AppContext.getInstance();
        Intent intent = new Intent(context, VipWebActivity.class);
        intent.putExtra(EXTRA_PAGE, page);
        intent.putExtra(EXTRA_SOURCE, source);
        intent.putExtra(EXTRA_ENTRANCE, entrance);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_web);
        webView = FeedbackActivity.showWebPage(this, R.string.vip_web_title);
        webView.addJavascriptInterface(new RecordBridge(), "android");
        webView.loadUrl(Uri.parse(AppConfig.baseUrl).buildUpon()
                .appendEncodedPath("h5/vip")
                .appendQueryParameter(EXTRA_PAGE, getIntent().getStringExtra(EXTRA_PAGE))
                .appendQueryParameter(EXTRA_SOURCE, getIntent().getStringExtra(EXTRA_SOURCE))
                .appendQueryParameter(EXTRA_ENTRANCE, getIntent().getStringExtra(EXTRA_ENTRANCE))
                .build().toString());
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
