/*
 * Passes a WebView's loading progress to the listener given at construction. Each progress change
 * calls that listener without a null check, so it cannot be null.
 */
package com.weldelin.global.helper.webs;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class GITWebChromeClient extends WebChromeClient {

    WebChromeListener listener;

    public GITWebChromeClient(WebChromeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // newProgress runs from 0 to 100; 100 means the page has finished loading.
        listener.progress(newProgress);
    }

    public interface WebChromeListener {
        void progress(int percent);
    }
}
