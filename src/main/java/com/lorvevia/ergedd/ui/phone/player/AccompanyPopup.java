/*
 * Shows a web page in a popup over the right half of the screen, at the address
 * VerticalAIDialog.pageUrl builds from the avatar, the video and the sentence. The constructor
 * sets up the WebView and the popup's size. showPopup anchors it to the activity's decor view at
 * the end edge. onPause and onResume pass the host's lifecycle on to the WebView, and destroy
 * dismisses the popup before destroying the WebView.
 */
package com.lorvevia.ergedd.ui.phone.player;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.lorvevia.ergedd.view.dialog.VerticalAIDialog;

/**
 * The full-screen player's AI teacher: the teacher's page for the avatar of the video and the
 * sentence on screen, over the right half of the video.
 */
public class AccompanyPopup extends PopupWindow {

    private final Activity activity;
    private final WebView webView;

    public AccompanyPopup(Activity activity, String avatarId, String videoId, String sentence, boolean fromOutside) {
        super(activity);
        this.activity = activity;
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links the page follows load inside this WebView instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(VerticalAIDialog.pageUrl(avatarId, videoId, sentence));
        setContentView(webView);
        // The width is half the screen in pixels: 1080 px wide gives 540. The height fills the
        // window.
        setWidth(activity.getResources().getDisplayMetrics().widthPixels / 2);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void showPopup() {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.END, 0, 0);
    }

    public void onPause() {
        webView.onPause();
    }

    public void onResume() {
        webView.onResume();
    }

    public void destroy() {
        dismiss();
        webView.destroy();
    }
}
