/*
 * Shows a web page inside the app or passes it to another app, and routes every in-page link the
 * same way. afterViews reads the intent extras and either hands the URL to an external viewer or
 * sets up an ObservableWebView whose clients call back into overrideUrl, progress and
 * onErrorReceived. overrideUrl sends video links to the YouTube standalone player and links
 * outside the internal prefixes to an external app. Links matching one of the formatted page URLs
 * go back to MainActivity with a page index and the survey points gathered by
 * JavaScriptInterfaces. pageMode picks an inline progress bar (modes 0 and 4) or a loading dialog,
 * and mode 0 also enables the share and home buttons.
 */
package com.weldelin.jakpat;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.androidquery.AQuery;
import com.weldelin.global.helper.activities.GITActivity;
import com.weldelin.global.helper.view.ObservableWebView;
import com.weldelin.global.helper.webs.GITWebChromeClient;
import com.weldelin.global.helper.webs.GITWebViewClient;
import com.weldelin.jakpat.adapters.ShareItemAdapter;
import com.weldelin.jakpat.behaviour.LoadingBehaviour;
import com.weldelin.jakpat.dialogs.LoadingDialogFragment;
import com.weldelin.jakpat.factories.Logger;
import com.weldelin.jakpat.helpers.JavaScriptInterfaces;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.melnykov.fab.FloatingActionButton;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends GITActivity implements GITWebViewClient.WebViewListener,
        GITWebChromeClient.WebChromeListener, LoadingBehaviour, LoadingDialogFragment.CancelListener,
        ObservableWebView.OnScrollChangedCallback, View.OnClickListener, AdapterView.OnItemClickListener,
        ShareItemAdapter.ShareItemListener {

    public static final String KEY_URL = "URL";
    public static final String KEY_PREV = "prev";
    public static final String KEY_MODE = "mode";
    public static final String KEY_FROM_NOTIF = "from";
    private LoadingDialogFragment loadingDialogFragment;
    private String prev;
    private boolean fromNotif;
    /**
     * Page templates from R.array.page_urls, filled in by reformatPageUrls; a link matching entry
     * i returns to MainActivity with page index i.
     */
    private String[] pageUrls;
    /**
     * URL prefixes that stay in the web view; a URL starting with none of them is opened by
     * another app.
     */
    private String[] internalAppPageUrls;
    /**
     * Read from KEY_MODE with default 1; modes 0 and 4 use the inline progress bar, the others the
     * dialog, and only mode 0 shows the share controls.
     */
    private int pageMode;
    private ShareItemAdapter adapter;
    /**
     * Share targets delivered by onReceiveInfo; each stays null until then, and its button is made
     * visible only when it is non-null.
     */
    private ResolveInfo fbInfo;
    private ResolveInfo twitInfo;
    private static final int REQ_START_STANDALONE_PLAYER = 1;
    private static final int REQ_RESOLVE_SERVICE_MISSING = 2;
    /**
     * Starting page URL; it is also the text the share buttons and list send, since in-page
     * navigation never updates it.
     */
    String url;
    private static final String TAG = WebViewActivity.class.getSimpleName();
    private JavaScriptInterfaces jsInterfaces;

    @Override
    public int getLayoutResources() {
        return R.layout.activity_web_view;
    }

    @Override
    public void afterViews() {
        try {
            url = getIntent().getStringExtra(KEY_URL);
            prev = getIntent().getStringExtra(KEY_PREV);
            fromNotif = getIntent().getBooleanExtra(KEY_FROM_NOTIF, false);
            pageMode = getIntent().getIntExtra(KEY_MODE, 1);

            // An empty or missing URL ends the activity before any view setup.
            if (TextUtils.isEmpty(url)) {
                finish();
            } else {
                // Must be loaded before handleUrlExternally, which iterates it.
                internalAppPageUrls = getResources().getStringArray(R.array.internal_app_urls);
                if (handleUrlExternally(url)) {
                    Intent externalIntent = new Intent(Intent.ACTION_VIEW);
                    externalIntent.setData(Uri.parse(url));
                    startActivity(externalIntent);
                    // Calls finishing rather than finish, so a notification launch still starts
                    // MainActivity.
                    finishing();
                    return;
                }
                // The object is exposed to page scripts as "android"; its survey points are read
                // back in backToMainActivity.
                jsInterfaces = new JavaScriptInterfaces(this, this);
                ObservableWebView webView = (ObservableWebView) findViewById(R.id.web_view);
                webView.setOnScrollChangedCallback(this);
                webView.setWebViewClient(new GITWebViewClient(this));
                webView.setWebChromeClient(new GITWebChromeClient(this));
                webView.setVerticalScrollBarEnabled(false);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setAllowFileAccess(true);
                webView.addJavascriptInterface(jsInterfaces, "android");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                }
                webView.loadUrl(url);

                // overrideUrl compares links against these filled-in values.
                pageUrls = getResources().getStringArray(R.array.page_urls);
                reformatPageUrls();
                processNeedShowShare();
            }
        } catch (Exception e) {
            Logger.appendLog(app, e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Log.i(TAG, "req code = " + requestCode + ", 378");
            // Whatever the result code, a result for JavaScriptInterfaces.REQ_CODE re-enables the
            // keys blocked by the onKey handlers and returns to MainActivity's MY_PAGE.
            if (requestCode == JavaScriptInterfaces.REQ_CODE) {
                app.setDisableButton(false);
                backToMainActivity(MainActivity.MY_PAGE);
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            Logger.appendLog(app, e);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes, so finishing() only adds the MainActivity launch
        // for notification opens and skips a second finish.
        super.onBackPressed();
        finishing();
    }

    private void processNeedShowShare() throws PackageManager.NameNotFoundException {
        // Only mode 0 wires the share and home buttons and fills the share list; the adapter gets
        // this activity as its ShareItemListener, whose onReceiveInfo sets up the separate share
        // buttons.
        if (pageMode == 0) {
            query.id(R.id.fab_share).visible().clicked(this);
            query.id(R.id.fab_home).visible().clicked(this);
            adapter = new ShareItemAdapter(this);
            adapter.loadData();
            query.id(R.id.lv_share_item).adapter(adapter).itemClicked(this);
        }
    }

    private void reformatPageUrls() {
        // Each template is formatted in place with four arguments in a fixed order: web base URL,
        // token, version code, language. A template such as %s/home?auth=%s&v=%d&lang=%s becomes
        // base/home?auth=token&v=code&lang=language; placeholders in another order or of the wrong
        // type misplace values or make String.format throw.
        for (int i = 0; i < pageUrls.length; i++) {
            pageUrls[i] = String.format(pageUrls[i], getString(R.string.web_base_url), app.getToken(), app.getVersionCode(), getString(R.string.language));
        }
    }

    /**
     * Builds the result for MainActivity: each survey point key becomes an int extra, then
     * KEY_PAGE carries the page index.
     */
    private void backToMainActivity(int from) {
        Intent intent = new Intent();
        JSONObject screenPoint = jsInterfaces.getSurveyPoint();
        Log.i(TAG, "to main activity points " + screenPoint);

        if (screenPoint != null) {
            Iterator<String> keys = screenPoint.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // A value that isn't an int makes getInt throw; that key is skipped and the rest
                // are still copied.
                try {
                    Log.i(TAG, key + "," + screenPoint.getInt(key));
                    intent.putExtra(key, screenPoint.getInt(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Put after the survey keys, so KEY_PAGE wins if a survey key has the same name.
        intent.putExtra(MainActivity.KEY_PAGE, from);
        setResult(RESULT_OK, intent);
        finishing();
    }

    /**
     * Ends the activity, first starting MainActivity when it was opened from a notification; the
     * isFinishing check avoids calling finish twice after onBackPressed.
     */
    private void finishing() {
        if (fromNotif) {
            Intent mainIntent = new Intent(WebViewActivity.this, MainActivity.class);
            startActivity(mainIntent);
        }
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Returns true when the link was handled here so the web view does not load it, false to let
     * it load; the checks run in order: video, external, page match.
     */
    @Override
    public boolean overrideUrl(String url) {
        try {
            if (youtubeUrl(url)) {
                String video = retrieveYoutubeVideo(url);
                Log.i(TAG, "url = " + url);
                Log.i(TAG, "video = " + video);
                openVideoOnYoutube(video);
                return true;
            } else if (handleUrlExternally(url)) {
                Intent externalIntent = new Intent(Intent.ACTION_VIEW);
                externalIntent.setData(Uri.parse(url));
                startActivity(externalIntent);
                return true;
            } else {
                for (int i = 0; i < pageUrls.length; i++) {
                    if (url.split("auth")[0].equals(pageUrls[i].split("auth")[0])) {
                        Log.i(TAG, "got " + i);
                        backToMainActivity(i);
                        return true;
                    }
                }
                // Internal URLs that match no page template load normally in the web view.
                return false;
            }
        } catch (Exception e) {
            // Any exception is logged and the link is left to the web view.
            Logger.appendLog(app, e);
            return false;
        }
    }

    private void openVideoOnYoutube(String video) {
        // Starts at 0 ms with autoplay and lightbox mode on.
        Intent intent = YouTubeStandalonePlayer.createVideoIntent(
                this, getString(R.string.google_android_key), video, 0, true, true);

        startActivityForResult(intent, REQ_START_STANDALONE_PLAYER);
    }

    private boolean youtubeUrl(String url) {
        return url.startsWith("https://www.youtube.com/") || url.startsWith("http://youtu.be/");
    }

    private String retrieveYoutubeVideo(String url) {
        String videoId = null;
        if (url.startsWith("https://www.youtube.com/")) {
            videoId = Uri.parse(url).getQueryParameter("v");
        }
        if (url.startsWith("http://youtu.be/")) {
            videoId = Uri.parse(url).getLastPathSegment();
        }
        return videoId;
    }

    /**
     * Returns false as soon as the URL starts with an internal prefix; with an empty prefix array
     * every URL counts as external.
     */
    private boolean handleUrlExternally(String url) {

        for (String s : internalAppPageUrls) {
            Log.i(TAG, "url " + url);
            Log.i(TAG, "string " + s);
            if (url.startsWith(s)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onErrorReceived(String description, String failingUrl) {
        // Records the failing URL and description through Logger; nothing is shown to the user
        // here.
        String msg = "failed to load " + failingUrl + ".\ndescription = " + description;
        Logger.sendLog();
        Logger.appendLog(app, msg);
        Logger.sendLog();
    }

    @Override
    public void progress(int newProgress) {
        try {
            // Any value below 100 keeps the indicator showing and updates the bar; 100 removes it,
            // so a page that never reaches 100 leaves it visible.
            if (newProgress < 100) {
                showLoading();
                showProgress(newProgress);
            } else {
                dismissLoading();
            }
        } catch (Exception e) {
            Logger.appendLog(app, e);
        }

    }

    private void showProgress(int newProgress) {
        // Dialog modes have no bar to update, so the number is dropped.
        if (pageMode == 0 || pageMode == 4) {
            query.id(R.id.progress_loading).getProgressBar().setProgress(newProgress);
        }
    }

    @Override
    public void onScroll(int l, int t, int oldl, int oldt) {
        FloatingActionButton share = (FloatingActionButton) query.id(R.id.fab_share).getView();
        FloatingActionButton home = (FloatingActionButton) query.id(R.id.fab_home).getView();
        FloatingActionButton shareFb = (FloatingActionButton) query.id(R.id.fab_share_fb).getView();
        FloatingActionButton shareTwit = (FloatingActionButton) query.id(R.id.fab_share_twitter).getView();
        if (oldt - t > 0 /* scroll up */) {
            if (!share.isVisible()) {
                share.show();
                home.show();
                shareFb.show();
                shareTwit.show();
            }
        } else if (share.isVisible()) {
            share.hide();
            home.hide();
            shareFb.hide();
            shareTwit.hide();
            query.id(R.id.lv_share_item).gone();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_home:
                backToMainActivity(MainActivity.MY_PAGE);
                break;
            case R.id.fab_share_fb:
                Intent shareFb = new Intent();
                // fbInfo is set by onReceiveInfo, which makes this button visible and clickable
                // only when it is non-null.
                shareFb.setComponent(new ComponentName(fbInfo.activityInfo.packageName, fbInfo.activityInfo.name));
                shareFb.setAction(Intent.ACTION_SEND);
                shareFb.putExtra(Intent.EXTRA_SUBJECT, "JakPat");
                // Shares the starting URL alone, while the twitInfo branch below prefixes
                // R.string.share_hasil.
                shareFb.putExtra(Intent.EXTRA_TEXT, url);
                shareFb.setType("text/plain");
                startActivity(shareFb);
                break;
            case R.id.fab_share:
                // Toggles the share list with a slide animation.
                if (query.id(R.id.lv_share_item).getView().getVisibility() == View.VISIBLE) {
                    query.id(R.id.lv_share_item).gone().animate(R.anim.abc_slide_out_bottom);
                } else {
                    query.id(R.id.lv_share_item).visible().animate(R.anim.abc_slide_in_bottom);
                }
                break;
            case R.id.fab_share_twitter:
                Intent shareTwit = new Intent();
                shareTwit.setComponent(new ComponentName(twitInfo.activityInfo.packageName, twitInfo.activityInfo.name));
                shareTwit.setAction(Intent.ACTION_SEND);
                shareTwit.putExtra(Intent.EXTRA_SUBJECT, "JakPat");
                shareTwit.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_hasil) + " " + url);
                shareTwit.setType("text/plain");
                startActivity(shareTwit);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ResolveInfo data = adapter.getItem(position);
        String packageName = data.activityInfo.packageName;
        Log.i("TAG", "package " + packageName);
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, "JakPat");
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_hasil) + " " + url);
        if (packageName.contains("android.email")) {
            share.setType("message/rfc822");
            // setPackage lets the system choose the matching activity inside that package rather
            // than the listed one.
            share.setPackage(packageName);
        } else {
            share.setComponent(new ComponentName(packageName, data.activityInfo.name));
            if (packageName.contains("android.gm")) {
                share.setType("message/rfc822");
            } else {
                share.setType("text/plain");
            }
        }
        startActivity(share);
    }

    @Override
    public void showLoading() {
        try {
            if (pageMode == 0 || pageMode == 4) {
                query.id(R.id.progress_loading).visible();
            } else {
                if (loadingDialogFragment == null && !isSavedState() && !isLoadedState()) {
                    loadingDialogFragment = new LoadingDialogFragment();
                    loadingDialogFragment.show(getSupportFragmentManager(), "loading_dialog");
                }
            }
        } catch (Exception e) {
            Logger.appendLog(app, e);
        }
    }

    @Override
    public void dismissLoading() {
        try {
            if (pageMode == 0 || pageMode == 4) {
                query.id(R.id.progress_loading).gone();
            } else {
                Log.d(TAG, "dismiss loading " + loadingDialogFragment);
                // Clearing the field lets the next showLoading create a new dialog.
                if (loadingDialogFragment != null) {
                    loadingDialogFragment.dismiss();
                    loadingDialogFragment = null;
                }
            }
        } catch (Exception e) {
            Logger.appendLog(app, e);
        }
    }

    @Override
    public void onCancel() {
        // Cancelling the loading dialog leaves the page.
        finishing();
    }

    @Override
    public void onReceiveInfo(ResolveInfo fbInfo, ResolveInfo twitInfo) {
        // Keeps both targets for onClick; getApplicationIcon can throw NameNotFoundException,
        // which is logged and leaves the remaining button unset.
        try {
            this.fbInfo = fbInfo;
            this.twitInfo = twitInfo;
            if (fbInfo != null) {
                Log.i(TAG, "package " + fbInfo.activityInfo.packageName);
                query.id(R.id.fab_share_fb).visible().clicked(this).image(getPackageManager().getApplicationIcon(fbInfo.activityInfo.packageName));
            }
            if (twitInfo != null) {
                query.id(R.id.fab_share_twitter).visible().clicked(this).image(getPackageManager().getApplicationIcon(twitInfo.activityInfo.packageName));
            }
        } catch (Exception e) {
            Logger.appendLog(app, e);
        }
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        try {
            if (app.isDisableButton()) {
                return true;
            }
        } catch (Exception e) {
            Logger.appendLog(app, e);
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
        try {
            if (app.isDisableButton()) {
                return true;
            }
        } catch (Exception e) {
            Logger.appendLog(app, e);
        }
        return super.onKeyMultiple(keyCode, count, event);
    }

    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        try {
            if (app.isDisableButton()) {
                return true;
            }
        } catch (Exception e) {
            Logger.appendLog(app, e);
        }
        return super.onKeyShortcut(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Blocking key-up also blocks the back key, since the platform calls onBackPressed from
        // onKeyUp.
        try {
            if (app.isDisableButton()) {
                return true;
            }
        } catch (Exception e) {
            Logger.appendLog(app, e);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (app.isDisableButton()) {
                return true;
            }
        } catch (Exception e) {
            Logger.appendLog(app, e);
        }
        return super.onKeyDown(keyCode, event);
    }
}
