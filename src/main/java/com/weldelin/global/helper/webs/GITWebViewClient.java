/*
 * Web view client that hands link loading and load errors to a listener.
 */
package com.weldelin.global.helper.webs;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class GITWebViewClient extends WebViewClient {

    private final static String TAG = GITWebViewClient.class.getCanonicalName();
    WebViewListener listener;

    public GITWebViewClient(WebViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Replaces the default error page with an empty page before telling the listener.
        view.loadData("<html></html>", "text/html", "utf-8");
        Log.d(TAG, "error = " + description);
        listener.onErrorReceived(description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true means the listener handled the link and the web view does not load it.
        return listener.overrideUrl(url);
    }

    public interface WebViewListener {
        boolean overrideUrl(String url);
        void onErrorReceived(String description, String failingUrl);
    }
}
