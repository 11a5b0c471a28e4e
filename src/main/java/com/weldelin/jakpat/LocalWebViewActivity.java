/*
 * Shows a web page by first downloading it to a private local file and then loading that file in a
 * WebView, while watching the links the page follows. afterViews reads the URL, sets up the
 * WebView with JavaScript and a JavaScriptInterfaces bridge, fills in the page URL templates and
 * starts the download; progressStatus loads the local copy when the controller reports SUCCESS.
 * overrideUrl sends YouTube links to YoutubeActivity, sends links outside the internal prefixes to
 * an external viewer while a package-install receiver waits, and turns links to known pages into a
 * result for MainActivity. Both the video result and the install broadcast report back by calling
 * surveyItem_questionActionDone in the page.
 */
package com.weldelin.jakpat;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.weldelin.global.helper.activities.GITActivity;
import com.weldelin.global.helper.webs.GITWebChromeClient;
import com.weldelin.global.helper.webs.GITWebViewClient;
import com.weldelin.jakpat.behaviour.LoadingBehaviour;
import com.weldelin.jakpat.controller.ui.Controller;
import com.weldelin.jakpat.dialogs.LoadingDialogFragment;
import com.weldelin.jakpat.factories.Logger;
import com.weldelin.jakpat.helpers.JavaScriptInterfaces;
import com.weldelin.jakpat.receivers.InstallAppReceiver;

import java.io.File;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalWebViewActivity extends GITActivity implements LoadingBehaviour, GITWebViewClient.WebViewListener,
		GITWebChromeClient.WebChromeListener, LoadingDialogFragment.CancelListener, Controller.ProgressListener
{
	public static final String TAG = LocalWebViewActivity.class.getSimpleName();

    /**
     * REQ_YOUTUBE_PLAYER tags the video player launch so onActivityResult can tell it apart from
     * the bridge's JavaScriptInterfaces.REQ_CODE.
     */
    private static final int REQ_YOUTUBE_PLAYER = 1, REQ_RESOLVE_SERVICE_MISSING = 2;
    /**
     * An empty KEY_URL ends the activity at once; KEY_PREV is matched against pageUrls on back;
     * KEY_FROM_NOTIF makes finishing start MainActivity.
     */
    public static final String KEY_URL = "URL", KEY_PREV = "prev", KEY_FROM_NOTIF = "from";
    /**
     * Index into R.array.local_names that names the downloaded file.
     */
    private static final int LAST = 4;

    /**
     * localUrl is set as a side effect of getLocalName and read in progressStatus; url is the
     * remote page taken from the intent.
     */
    String localUrl, url;
    private String prev;
    /**
     * pageUrls are format templates filled once by reformatPageUrls, and a match's array index
     * becomes the page number sent to MainActivity; internalAppPageUrls are prefixes of links kept
     * inside the WebView.
     */
    private String[] pageUrls, internalAppPageUrls;
    private LoadingDialogFragment loadingDialogFragment;
	private boolean fromNotif;
	WebView webView;
    private JavaScriptInterfaces jsInterfaces;

    @Override
	public int getLayoutResources()
	{
		return R.layout.activity_web_view;
	}

	@Override
	public void afterViews()
	{
		try
		{
            url = getIntent().getStringExtra(KEY_URL);
            prev = getIntent().getStringExtra(KEY_PREV);
			fromNotif = getIntent().getBooleanExtra(KEY_FROM_NOTIF, false);
			if(TextUtils.isEmpty(url))
			{
				finish();
			}
			else
			{
                jsInterfaces = new JavaScriptInterfaces(this, this);
				webView = (WebView) findViewById(R.id.web_view);
				webView.setWebViewClient(new GITWebViewClient(this));
				webView.setWebChromeClient(new GITWebChromeClient(this));
				webView.setVerticalScrollBarEnabled(false);
				webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setAllowFileAccess(true);
				// Page scripts reach the bridge through the global name "android".
				webView.addJavascriptInterface(jsInterfaces, "android");
                // setAllowUniversalAccessFromFileURLs only exists from API 16, so older devices
                // keep their default.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                // pageUrls must be formatted before onBackPressed or overrideUrl compare against
                // them.
                pageUrls = getResources().getStringArray(R.array.page_urls);
                internalAppPageUrls = getResources().getStringArray(R.array.internal_app_urls);
                reformatPageUrls();
				downloadPage();
			}
		}
		catch (Exception ex)
		{
			Logger.appendLog(app, ex);
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            Log.i(TAG, "req code = " + requestCode + ", 378");
            // The bridge's own request turns the key handlers below back on, then returns to
            // MainActivity.MY_PAGE.
            if(requestCode == JavaScriptInterfaces.REQ_CODE)
            {
                app.setDisableButton(false);
                backToMainActivity(MainActivity.MY_PAGE);
            }
            else if(requestCode == REQ_YOUTUBE_PLAYER)
            {
                // On success, tells the page that question questionId was done through YouTube;
                // any other result closes the activity.
                if(resultCode == RESULT_OK)
                    webView.loadUrl("javascript:surveyItem_questionActionDone("+questionId+",'youtube')");
                else
                    finishing();
            }
            else
                super.onActivityResult(requestCode, resultCode, data);

        }
        catch (Exception ex)
        {
            Logger.appendLog(app, ex);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Only the text before the first "auth" is compared; for example "x/survey?auth=abc" and
        // "x/survey?auth=xyz" both become "x/survey?" and match. A match returns to that page in
        // MainActivity instead of just closing.
        for(int i=0; i<pageUrls.length; i++)
        {
            if(prev.split("auth")[0].equals(pageUrls[i].split("auth")[0]))
            {
                Log.i(TAG, "got " + i);
                backToMainActivity(i);
                return;
            }
        }
        super.onBackPressed();
        finishing();
    }

	private void downloadPage()
	{
        // getLocalName also sets localUrl, which progressStatus loads after SUCCESS; this activity
        // is passed as both arguments.
        app.getDownloadingController(this, this).downloadPage(url, getLocalName(LAST));
	}

	private String getLocalName(int index)
	{
        String localName = null;
        try
        {
            localName = getResources().getStringArray(R.array.local_names)[index] + ".html";
            File dir = getDir(getResources().getString(R.string.dir), MODE_PRIVATE);
            localUrl = "file://" + dir.getAbsolutePath() + "/" + localName;
        }
        catch (IndexOutOfBoundsException ex)
        {
            localName = null;
        }
        return localName;
	}

    /**
     * Each template is filled with the base URL, token, version code and language, in that order.
     * The result overwrites the template, so this runs once.
     */
    private void reformatPageUrls()
    {
        for (int i = 0; i < pageUrls.length; i++)
            pageUrls[i] = String.format(pageUrls[i], getString(R.string.web_base_url),
                    app.getToken(), app.getVersionCode(), getString(R.string.language));
    }

    public void skipShareSurvey()
    {
        backToMainActivity(MainActivity.MY_PAGE);
    }

    /**
     * Points reported by the bridge are copied as int extras and force the page to MY_PAGE,
     * replacing index; a value that is not an int is logged and skipped. The result is always
     * RESULT_OK with KEY_PAGE set.
     */
    private void backToMainActivity(int index)
    {
        Intent intent = new Intent();
        JSONObject points = jsInterfaces.getSurveyPoint();
        Log.i(TAG, "to main activity points "+points);
        if(points != null)
        {
            Iterator<String> keys = points.keys();
            while (keys.hasNext())
            {
                String key = keys.next();
                try
                {
                    Log.i(TAG, key + "," + points.getInt(key));
                    intent.putExtra(key, points.getInt(key));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            index = MainActivity.MY_PAGE;
        }
        intent.putExtra(MainActivity.KEY_PAGE, index);
        Log.i(TAG, "" + intent);
        setResult(RESULT_OK, intent);
        finishing();
    }

	/**
	 * The receiver is dropped first so it cannot call into a closed page; the isFinishing check
	 * avoids a second finish after onBackPressed's super call.
	 */
	private void finishing()
	{
        unregisterInstallReceiver();
		if(fromNotif)
		{
			Intent main = new Intent(this, MainActivity.class);
			startActivity(main);
		}
		if(!isFinishing())
			finish();
	}

    /**
     * Taken from the question_id parameter of the last YouTube or external link and reused by both
     * JavaScript callbacks.
     */
    private String questionId;

	@Override
	public boolean overrideUrl(String url)
	{
        try
        {
            if (youtubeUrl(url))
            {
                String video = retrieveYoutubeVideo(url);
                questionId = Uri.parse(url).getQueryParameter("question_id");
                Log.i(TAG, "url = " + url);
                Log.i(TAG, "video = " + video);
                openVideoOnYoutube(video);
                return true;
            }

            if (handleUrlExternally(url))
            {
                questionId = Uri.parse(url).getQueryParameter("question_id");
                appId = Uri.parse(url).getQueryParameter("id");
                // Registered before the viewer starts, so an install that finishes while the user
                // is away is still seen.
                registerInstallReceiver();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            }

            for(int i=0; i<pageUrls.length; i++)
            {
                if(url.split("auth")[0].equals(pageUrls[i].split("auth")[0]))
                {
                    Log.i(TAG, "got " + i);
                    backToMainActivity(i);
                    return true;
                }
            }
        }
        catch (Exception ex)
        {
            Logger.appendLog(app, ex);
        }
        // Also reached after a logged exception, so the WebView then loads the link itself.
        return false;
    }

    private String appId;

    InstallAppReceiver receiver;
    /**
     * Replaces any earlier receiver. For ACTION_PACKAGE_ADDED the data's scheme-specific part is
     * the package name, so "package:com.example.app" gives "com.example.app". Only a match with
     * appId notifies the page, but any install removes the receiver.
     */
    private void registerInstallReceiver()
    {
        unregisterInstallReceiver();
        receiver = new InstallAppReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String installed =intent.getData().getSchemeSpecificPart();
                if(installed.equals(appId))
                    webView.loadUrl("javascript:surveyItem_questionActionDone("+questionId+",'android')");

                unregisterInstallReceiver();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        registerReceiver(receiver, filter);
    }

    /**
     * Clearing the field makes the calls from finishing, onDestroy and the receiver itself
     * harmless when repeated.
     */
    private void unregisterInstallReceiver()
    {
        if(receiver != null)
        {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    protected void onDestroy()
    {
        unregisterInstallReceiver();
        super.onDestroy();
    }

    private void openVideoOnYoutube(String video)
    {
        Intent intent=new Intent(this,YoutubeActivity.class);
        intent.putExtra(YoutubeActivity.KEY_VIDEO, video);
        startActivityForResult(intent, REQ_YOUTUBE_PLAYER);
    }

    private boolean youtubeUrl(String url)
    {
        return url.startsWith("https://www.youtube.com/") || url.startsWith("http://youtu.be/");
    }

    private String retrieveYoutubeVideo(String url)
    {
        String video = null;
        if(url.startsWith("https://www.youtube.com/"))
            video = Uri.parse(url).getQueryParameter("v");
        if(url.startsWith("http://youtu.be/"))
            video = Uri.parse(url).getLastPathSegment();
        return video;
    }

    /**
     * True unless the URL starts with an internal prefix; an empty prefix list sends every link
     * outside.
     */
    private boolean handleUrlExternally(String url)
    {
        for(String string : internalAppPageUrls)
        {
            Log.i(TAG, "url " + url);
            Log.i(TAG, "string " + string);
            if(url.startsWith(string))
            {
                Log.i(TAG, "false");
                return false;
            }

        }

        Log.i(TAG, "true");
        return true;
    }

	@Override
	public void onErrorReceived(String desc, String failingUrl)
	{
		String msg = "failed to load "+failingUrl+".\ndescription = "+desc;
		Logger.sendLog();
		Logger.appendLog(app, msg);
		Logger.sendLog();
	}

    @Override
    public void progress(int percent)
    {
        try
        {
            // Below 100 keeps the dialog open or opens it; 100 or more closes it.
            if(percent < 100)
                showLoading();
            else
                dismissLoading();
        }
        catch (Exception ex)
        {
            Logger.appendLog(app, ex);
        }
    }

    @Override
    public void showLoading()
    {
        try
        {
            // The null check stops dialogs from stacking on repeated progress calls; none is shown
            // while isSavedState() or isLoadedState() is true.
            if(loadingDialogFragment == null && !isSavedState() && !isLoadedState())
            {
                loadingDialogFragment = new LoadingDialogFragment();
                loadingDialogFragment.show(getSupportFragmentManager(), "loading_dialog");
            }
        }
        catch (Exception ex)
        {
            Logger.appendLog(app, ex);
        }
    }

    @Override
    public void dismissLoading()
    {
        try
        {
            Log.d(TAG, "dismiss loading "+loadingDialogFragment);
            if(loadingDialogFragment !=null)
            {
                loadingDialogFragment.dismiss();
                loadingDialogFragment = null;
            }
        }
        catch (Exception ex)
        {
            Logger.appendLog(app, ex);
        }
    }

	@Override
	public void progressStatus(int statusCode, String message)
	{
		// Only Controller.SUCCESS is acted on; other codes and the message are ignored.
		switch (statusCode)
		{
			// page downloaded: show the local copy
			case Controller.SUCCESS:
                try
                {
                    Log.i(TAG, "load " + localUrl);
                    webView.loadUrl(localUrl);
                    dismissLoading();
                }
                catch (Exception ex)
                {
                    Logger.appendLog(app, ex);
                }
				break;
		}
	}

    @Override
    public void onCancel()
    {
        // Cancelling the loading dialog abandons the page and closes the activity.
        finishing();
    }

    /**
     * While app.isDisableButton() is true, this and the other key handlers below consume the
     * event, so keys do nothing until onActivityResult clears the flag.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event)
    {
        try
        {
            if(app.isDisableButton())
                return true;
        }
        catch (Exception ex)
        {
            Logger.appendLog(app, ex);
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
    {
        try
        {
            if(app.isDisableButton())
                return true;
        }
        catch (Exception ex)
        {
            Logger.appendLog(app, ex);
        }
        return super.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event)
    {
        try
        {
            if(app.isDisableButton())
                return true;
        }
        catch (Exception ex)
        {
            Logger.appendLog(app, ex);
        }
        return super.onKeyShortcut(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        try
        {
            if(app.isDisableButton())
                return true;
        }
        catch (Exception ex)
        {
            Logger.appendLog(app, ex);
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Consuming the down event here also stops the back key from reaching onBackPressed while
     * disabled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        try
        {
            if(app.isDisableButton())
                return true;
        }
        catch (Exception ex)
        {
            Logger.appendLog(app, ex);
        }
        return super.onKeyDown(keyCode, event);
    }
}
