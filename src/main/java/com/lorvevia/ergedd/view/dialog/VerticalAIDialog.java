/*
 * Shows a web page built from three strings inside a DialogFragment. The constructor stores the
 * avatar, video and sentence values. onCreateView turns them into a URL with pageUrl and loads it
 * in a new WebView that has JavaScript enabled. When the fragment is dismissed, the optional close
 * Runnable runs after the base class has handled the dismiss.
 */
package com.lorvevia.ergedd.view.dialog;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lorvevia.ergedd.common.AppConfig;

/**
 * The AI teacher explaining a sentence of the video: the teacher's page on the app's server for
 * the avatar, the video and the sentence.
 */
public class VerticalAIDialog extends DialogFragment {

    private final String avatarId;
    private final String videoId;
    private final String sentence;
    private Runnable closeListener;

    public VerticalAIDialog(String avatarId, String videoId, String sentence) {
        this.avatarId = avatarId;
        this.videoId = videoId;
        this.sentence = sentence;
    }

    public void setOnCloseListener(Runnable listener) {
        closeListener = listener;
    }

    /** The teacher's page for an avatar, a video and a sentence. */
    public static String pageUrl(String avatarId, String videoId, String sentence) {
        // appendEncodedPath adds the path exactly as written. appendQueryParameter encodes each
        // value, so a sentence containing spaces, "&" or "=" still arrives as the single sentence
        // parameter.
        return Uri.parse(AppConfig.baseUrl).buildUpon()
                .appendEncodedPath("h5/ai_explain")
                .appendQueryParameter("avatar_id", avatarId)
                .appendQueryParameter("video_id", videoId)
                .appendQueryParameter("sentence", sentence)
                .build().toString();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        WebView webView = new WebView(requireContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(pageUrl(avatarId, videoId, sentence));
        return webView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The close listener is optional. It runs on every dismiss, whether it comes from a back
        // press, an outside touch or code.
        if (closeListener != null) {
            closeListener.run();
        }
    }
}
