/*
 * Hosts one page of a paged web UI in a WebView whose content is first fetched by the app's
 * downloading controller. afterViews reads url and position from the arguments, builds fullUrl
 * from the page_urls array, sets up the WebView with JavaScript, a bridge named android and the
 * custom clients, then loads url. When the fragment becomes current, downloadPage shows a loading
 * dialog and asks the controller to fetch the page. progressStatus reloads the WebView on success,
 * offers retry or exit on failure, and in both cases finishes the download and hides the dialog.
 * overrideUrl keeps links whose text before auth matches fullUrl in place and opens others once in
 * a separate activity.
 */
package com.weldelin.jakpat.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.weldelin.global.helper.fragments.GITFragment;
import com.weldelin.global.helper.webs.GITWebChromeClient;
import com.weldelin.global.helper.webs.GITWebViewClient;
import com.weldelin.jakpat.LocalWebViewActivity;
import com.weldelin.jakpat.MainActivity;
import com.weldelin.jakpat.R;
import com.weldelin.jakpat.WebViewActivity;
import com.weldelin.jakpat.behaviour.LoadingBehaviour;
import com.weldelin.jakpat.controller.ui.Controller;
import com.weldelin.jakpat.dialogs.LoadingDialogFragment;
import com.weldelin.jakpat.factories.DialogFactory;
import com.weldelin.jakpat.factories.Logger;
import com.weldelin.jakpat.helpers.JavaScriptInterfaces;

public class WebViewFragment extends GITFragment implements Controller.ProgressListener, LoadingDialogFragment.CancelListener,
        GITWebViewClient.WebViewListener, LoadingBehaviour, GITWebChromeClient.WebChromeListener,
        DialogInterface.OnClickListener {

    private static final String TAG = WebViewFragment.class.getCanonicalName();

    private static final String KEY_URL = "URL";
    private static final String KEY_POS = "position";

    WebView webView;
    int position;
    String url;
    String remoteUrl;
    String fullUrl;

    private LoadingDialogFragment loadingDialogFragment;
    private OnFragmentInteractionListener listener;

    boolean alreadyOverride;
    boolean needLoading;
    boolean showRemote;

    int step;

    /**
     * Stores url and position in the arguments bundle that afterViews reads back; without those
     * arguments, position stays 0 and url stays null.
     */
    public static WebViewFragment getInstance(String url, int pos) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, url);
        bundle.putInt(KEY_POS, pos);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutResources() {
        return R.layout.fragment_web_view;
    }

    @Override
    public void afterViews() {
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                position = bundle.getInt(KEY_POS);
                url = bundle.getString(KEY_URL);
            }
            showRemote = false;
            // Must come after position is read, since retrieveRemoteUrl indexes page_urls by it.
            fullUrl = retrieveRemoteUrl();
            webView = query.id(R.id.web_view).getWebView();
            webView.setWebViewClient(new GITWebViewClient(this));
            webView.setWebChromeClient(new GITWebChromeClient(this));
            final WebSettings webViewSettings = webView.getSettings();
            webView.setVerticalScrollBarEnabled(false);
            webViewSettings.setJavaScriptEnabled(true);
            webViewSettings.setAllowFileAccess(true);
            // Exposes JavaScriptInterfaces to page scripts under the name android.
            webView.addJavascriptInterface(new JavaScriptInterfaces(getActivity(), this), "android");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // From API 16 on, file URLs are kept from reading content of any origin; older
                // versions lack this setter and skip it.
                webViewSettings.setAllowUniversalAccessFromFileURLs(false);
            }

            webView.loadUrl(url);

            Log.d(TAG, "load " + url);

            // A showLoading request that arrived before the view existed set needLoading;
            // afterViews replays it here only if the fragment is current.
            if (needLoading) {
                needLoading = false;
                if (isCurrent()) {
                    Log.i(TAG, "loading on afterViews");
                    showLoading();
                }
            }
        }catch(Exception ex) {
            Logger.appendLog(app, ex);
        }
    }

    public void loadUrl() {
        if (isViewAvailable()) {
            webView.loadUrl(url);
        }
    }

    /**
     * Fills the format string at index position with the base URL, token, version code and
     * language, in that order; for example, position 2 uses the third array entry.
     */
    private String retrieveRemoteUrl() {
        String[] urls = getResources().getStringArray(R.array.page_urls);
        return String.format(urls[position], getString(R.string.web_base_url), app.getToken(), app.getVersionCode(), getString(R.string.language));
    }

    /**
     * The first call seeds remoteUrl with fullUrl, and later calls keep appending: key a with
     * value 1, then key b with value 2, yields fullUrl&a=1&b=2. Setting showRemote makes the next
     * downloadPage fetch this URL.
     */
    public void appendRemoteUrl(String key, String value) {
        if (TextUtils.isEmpty(remoteUrl)) {
            remoteUrl = fullUrl;
        }
        remoteUrl += "&" + key + "=" + value;
        Log.i(TAG, "remote url = " + remoteUrl);
        showRemote = true;
    }

    public void downloadPage() {
        // Ignored until afterViews has created webView.
        if (webView != null) {
            Log.i(TAG, "loading on setCurrent");
            showLoading();
            // With appended parameters, the controller downloads remoteUrl and stores it under the
            // last path segment of url; otherwise remoteUrl is cleared and the controller
            // downloads by page position.
            if (showRemote) {
                Log.i(TAG, "last path segment " + Uri.parse(url).getLastPathSegment());
                app.getDownloadingController(getActivity(), this)
                    .downloadPage(remoteUrl, Uri.parse(url).getLastPathSegment());
            } else {
                remoteUrl = "";
                app.getDownloadingController(getActivity(), this).downloadPage(position);
            }
        }
    }

    @Override
    public void setCurrent(boolean current) {
        try {
            super.setCurrent(current);
            // Each time the fragment becomes current, the page is downloaded again.
            if (current) {
                downloadPage();
            }
        }catch(Exception ex) {
            Logger.appendLog(app, ex);
        }
    }

    @Override
    public void setDataMessage(Bundle data) { }

    @Override
    public void onResume() {
        super.onResume();
        alreadyOverride = false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public void onTermsSuccess() {
        if (listener != null && isCurrent()) {
            listener.onFragmentInteraction(true, null);
        }
    }

    @Override
    public void progressStatus(int status, String description) {
        Log.i(TAG, "progressStatus " + status + ", " + description);
        try {
            // The failure dialog appears only for the current page, and its buttons come back
            // through onClick. On success, the remote flag is reset and the local url reloaded.
            switch (status) {
                case Controller.FAILED:
                    if (isCurrent()) {
                        Dialog dialog = DialogFactory.createDialog(getActivity(), DialogFactory.NOT_CONNECTED_DIALOG, this);
                        dialog.show();
                    }
                    break;
                case Controller.SUCCESS:
                    showRemote = false;
                    webView.loadUrl(url);
            }
        } catch (Exception e) {
            Logger.appendLog(app, e);
        }

        // Runs whatever the status, even after an exception above, so the controller marks this
        // position finished and the loading dialog closes.
        app.getDownloadingController(getActivity(), this).finishDownloadPage(position);
        dismissLoading();
    }

    @Override
    public void progress(int progress) { }

    @Override
    public void showLoading() {
        try {
            Log.d(TAG, "page " + position + " show loading " + loadingDialogFragment + ", " + isSavedState() + " " + isViewAvailable());
            // A dialog is created only when none exists, state is not saved and the view exists;
            // otherwise needLoading remembers the request for afterViews.
            if (loadingDialogFragment == null && !isSavedState() && isViewAvailable()) {
                loadingDialogFragment = new LoadingDialogFragment();
                loadingDialogFragment.show(getChildFragmentManager(), "loading_dialog");
            } else {
                needLoading = true;
            }
        }catch(Exception ex) {
            Logger.appendLog(app, ex);
        }
    }

    @Override
    public void dismissLoading() {
        try {
            Log.d(TAG, "page " + position + " dismiss loading " + loadingDialogFragment);
            needLoading = false;
            if (loadingDialogFragment != null && isViewAvailable()) {
                // Once state has been saved, a plain dismiss throws, so the state-loss variant is
                // used then and whenever isLoadedState holds.
                if (isLoadedState() || isSavedState()) {
                    loadingDialogFragment.dismissAllowingStateLoss();
                } else {
                    loadingDialogFragment.dismiss();
                }
                // Clearing the field lets the next showLoading create a fresh dialog.
                loadingDialogFragment = null;
            }
        }catch(Exception ex) {
            Logger.appendLog(app, ex);
        }
    }

    @Override
    public void onCancel() { }

    @Override
    public boolean overrideUrl(String url) {
        boolean result = false;
        try {
            Log.i(TAG, "url = " + url);
            // Compares the text before the first "auth" in both URLs; a match counts a step and
            // returns false, so the WebView loads the link in place.
            if (url.split("auth")[0].equals(fullUrl.split("auth")[0])) {
                step++;
            } else if (alreadyOverride) {
                result = true;
            } else {
                Intent intent;
                // The home page opens links in WebViewActivity with its position as mode; other
                // pages use LocalWebViewActivity. Both pass fullUrl as the previous page and start
                // from the host activity with OPEN_WEB_REQ_CODE.
                if (position == MainActivity.HOME) {
                    intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra(WebViewActivity.KEY_URL, url);
                    intent.putExtra(WebViewActivity.KEY_PREV, fullUrl);
                    intent.putExtra(WebViewActivity.KEY_MODE, position);
                    getActivity().startActivityForResult(intent, MainActivity.OPEN_WEB_REQ_CODE);
                } else {
                    intent = new Intent(getActivity(), LocalWebViewActivity.class);
                    intent.putExtra(LocalWebViewActivity.KEY_URL, url);
                    intent.putExtra(LocalWebViewActivity.KEY_PREV, fullUrl);
                    getActivity().startActivityForResult(intent, MainActivity.OPEN_WEB_REQ_CODE);
                }
                alreadyOverride = true;
                result = true;
            }
        }catch(Exception ex) {
            Logger.appendLog(app, ex);
        }
        return result;
    }

    @Override
    public void onErrorReceived(String description, String failingUrl) {
        String message = "failed to load " + failingUrl + ".\ndescription = " + description;
        Log.e(TAG, message);
        // Load errors are only logged; the page is left as it is.
        Logger.appendLog(app, message);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Buttons of the not-connected dialog: negative asks MainActivity to finish, and positive
        // retries the download.
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                ((MainActivity) getActivity()).finishing();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                downloadPage();
                break;
        }
    }
}
