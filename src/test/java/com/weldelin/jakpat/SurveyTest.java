/*
 * Robolectric tests for the survey screen LocalWebViewActivity. Setup signs in and launches the
 * screen on the survey URL, with the survey tab URL as the previous page. It then grabs the
 * WebView and the bridge registered as android and waits until the page has loaded. The page's
 * calls are simulated through bridge.send, and link handling is tested by calling the
 * WebViewClient's shouldOverrideUrlLoading directly. Results leave as an OK result whose KEY_PAGE
 * names the tab to return to. Outside events, such as the video player's result or a package
 * install, are fed back and must end as a javascript callback loaded into the page.
 */
package com.weldelin.jakpat;

import static com.weldelin.jakpat.support.Screens.idle;
import static com.weldelin.jakpat.support.Screens.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.weldelin.jakpat.helpers.JavaScriptInterfaces;
import com.weldelin.jakpat.support.ServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

    @Rule
    public ServerRule server = new ServerRule();
    private LocalWebViewActivity survey;
    private WebView page;
    private JavaScriptInterfaces bridge;

    @Before
    public void openSurvey() throws Exception {
        // The token returned by signIn authenticates the survey URL.
        String token = server.signIn("tester", 60).getToken();
        Intent intent = new Intent(server.app, LocalWebViewActivity.class)
                .putExtra(LocalWebViewActivity.KEY_URL, server.app.getString(R.string.web_base_url) + "/survey/1?auth=" + token)
                .putExtra(LocalWebViewActivity.KEY_PREV, server.tabUrl(MainActivity.SURVEY));
        survey = launch(LocalWebViewActivity.class, intent);
        page = (WebView) survey.findViewById(R.id.web_view);
        // The bridge is the object registered under the name android, so calling it stands in for
        // the page's script.
        bridge = (JavaScriptInterfaces) shadowOf(page).getJavascriptInterface("android");
        // The page is shown only after it is fetched, so the test waits until any URL has been
        // loaded.
        ServerRule.waitUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
    }

    /**
     * Asserts RESULT_OK first, so a screen that finished without a result fails here; returns -1
     * when no page extra is set.
     */
    private int resultPage() {
        assertEquals(Activity.RESULT_OK, shadowOf(survey).getResultCode());
        return shadowOf(survey).getResultIntent().getIntExtra(MainActivity.KEY_PAGE, -1);
    }

    @Test
    public void theSurveyIsDownloadedAndShownFromItsLocalCopy() throws Exception {
        // The survey is saved as last_page.html in the app's private directory and loaded from
        // there by file URL, with universal access from file URLs left off.
        File local = new File(server.app.getDir(server.app.getString(R.string.dir), Context.MODE_PRIVATE), "last_page.html");
        assertEquals("file://" + local.getAbsolutePath(), shadowOf(page).getLastLoadedUrl());
        assertTrue(new String(Files.readAllBytes(local.toPath())).contains("Your favourite drinks"));
        assertFalse(page.getSettings().getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void aLinkToATabReturnsThereWhileAnotherInternalLinkStays() {
        // Returning false lets the WebView load the help page itself, and the survey stays open.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.app.getString(R.string.page_help_url)));
        assertFalse(survey.isFinishing());

        // A tab URL is taken over and finishes the screen with that tab, here REDEEM, as the
        // result page.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.tabUrl(MainActivity.REDEEM)));
        assertEquals(MainActivity.REDEEM, resultPage());
    }

    @Test
    public void pointsSetByThePageGoBackToMyPage() {
        // The page reports 20 points for survey 1, so going back returns to MY_PAGE carrying point
        // 20.
        bridge.send("setSurveyPoint", "{\"point\":20,\"survey_id\":1}");
        survey.onBackPressed();

        assertTrue(survey.isFinishing());
        assertEquals(MainActivity.MY_PAGE, resultPage());
        assertEquals(20, shadowOf(survey).getResultIntent().getIntExtra("point", 0));
    }

    @Test
    public void buttonsStayLockedUntilTheShareSheetReturns() {
        bridge.send("disableAllButton", "");
        // While buttons are disabled, onKeyDown consumes the back key and returns true, so the
        // survey cannot be left.
        assertTrue(survey.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        bridge.send("shareSurveyLink", "{\"message\":\"I answered a JakPat survey\"}");
        Intent chooser = shadowOf(survey).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("I answered a JakPat survey",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Only the chooser's result unlocks the buttons and sets MY_PAGE as the result.
        shadowOf(survey).receiveResult(chooser, Activity.RESULT_OK, null);
        assertFalse(server.app.isDisableButton());
        assertEquals(MainActivity.MY_PAGE, resultPage());
    }

    @Test
    public void skippingTheShareReturns() {
        bridge.send("skipShareSurvey", "");
        assertTrue(survey.isFinishing());
        assertEquals(MainActivity.MY_PAGE, resultPage());
    }

    @Test
    public void aWatchedVideoQuestionIsToldToThePage() {
        // The video id comes from the v parameter and question_id from the same URL; after the
        // player returns OK, that question number 1 appears in the javascript callback.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "https://www.youtube.com/watch?v=jakpatVid01&question_id=1"));
        Intent player = shadowOf(survey).getNextStartedActivity();
        assertEquals(YoutubeActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("jakpatVid01", player.getStringExtra(YoutubeActivity.KEY_VIDEO));

        shadowOf(survey).receiveResult(player, Activity.RESULT_OK, null);
        assertEquals("javascript:surveyItem_questionActionDone(1,'youtube')", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void anInstalledAppQuestionIsToldToThePage() {
        String store = "https://play.google.com/store/apps/details?id=com.example.survey.app&question_id=2";
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, store));
        assertEquals(store, shadowOf(survey).getNextStartedActivity().getDataString());

        // The added package name matches the id in the store link, which ties the install to
        // question 2; idle delivers the broadcast before the callback is checked.
        server.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.survey.app")));
        idle();
        assertEquals("javascript:surveyItem_questionActionDone(2,'android')", shadowOf(page).getLastLoadedUrl());
    }
}
