/*
 * Loads a URL into a WebView inside a DialogFragment and reports when it closes. createInstance
 * puts the URL and a vertical flag into the fragment arguments, which survive the fragment being
 * recreated. onCreateView reads the URL back from those arguments. On dismiss, the listener, if
 * one is set, receives the string "web".
 */
package com.lorvevia.ergedd.view.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lorvevia.ergedd.ui.phone.adapter.listener.OnDialogDismissListener;

/**
 * A web page over the player (a word looked up online, a redirect link); closing it tells the
 * listener, with "web" as where the close came from.
 */
public class WebDialog extends DialogFragment {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_VERTICAL = "vertical";

    private OnDialogDismissListener dismissListener;

    /**
     * Use this factory rather than the constructor: onCreateView calls requireArguments, which
     * throws if no arguments were set.
     */
    public static WebDialog createInstance(String url, boolean vertical) {
        WebDialog dialog = new WebDialog();
        Bundle args = new Bundle();
        args.putString(EXTRA_URL, url);
        args.putBoolean(EXTRA_VERTICAL, vertical);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The listener lives only in this instance's field and is not stored in the arguments.
     */
    public void setOnDismissListener(OnDialogDismissListener listener) {
        dismissListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        WebView webView = new WebView(requireContext());
        // Navigation stays inside this WebView. JavaScript keeps the WebView default, which is
        // off.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(requireArguments().getString(EXTRA_URL));
        return webView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The base dismiss handling runs first, and the listener is called afterwards.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss("web");
        }
    }
}
