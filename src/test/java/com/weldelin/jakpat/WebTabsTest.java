/*
 * Checks the web tabs of the main screen against the test server. A tab first shows its saved copy
 * from the app's private folder, and each later showing fetches the page again and rewrites that
 * copy. A results intent from an opened page reaches the tab, and a failed fetch shows a
 * connection dialog whose retry fetches again. A link opens a different screen from the home tab
 * than from the others. Most checks delete a saved file and wait for it to reappear, which proves
 * that a fresh fetch has happened.
 */
package com.weldelin.jakpat;

import static com.weldelin.jakpat.support.Screens.alert;
import static com.weldelin.jakpat.support.Screens.waitForAlert;
import static com.weldelin.jakpat.support.Screens.idle;
import static com.weldelin.jakpat.support.Screens.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.weldelin.jakpat.fragments.WebViewFragment;
import com.weldelin.jakpat.support.ServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WebTabsTest {

    @Rule
    public ServerRule server = new ServerRule();
    private MainActivity main;
    private File folder;

    @Before
    public void openMain() throws Exception {
        // Signs in if needed, runs the downloading page until it finishes, then starts the
        // MainActivity it asked for.
        main = server.openMain();
        // The folder the tabs save their pages in, each as <name>.html; its name comes from
        // R.string.dir.
        folder = server.app.getDir(server.app.getString(R.string.dir), Context.MODE_PRIVATE);
    }

    /**
     * Picks the tab's fragment by its "position" argument. get() throws if no such fragment is
     * attached yet.
     */
    private WebView webView(int tab) {
        WebViewFragment page = (WebViewFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof WebViewFragment && f.getArguments().getInt("position") == tab)
                .findFirst().get();
        return (WebView) page.getView().findViewById(R.id.web_view);
    }

    private String saved(String page) throws Exception {
        // Reads the whole file using the platform default charset.
        return new String(Files.readAllBytes(new File(folder, page + ".html").toPath()));
    }

    @Test
    public void aTabShowsItsSavedPageAtOnceThenFetchesItAfreshEachLaterTime() throws Exception {
        main.findViewById(R.id.iv_home).performClick();
        idle();
        // On the first showing, the tab loads its saved copy straight from the file, with no wait
        // for the server.
        assertEquals("file://" + folder.getAbsolutePath() + "/home.html", shadowOf(webView(MainActivity.HOME)).getLastLoadedUrl());
        assertFalse(webView(MainActivity.HOME).getSettings().getAllowUniversalAccessFromFileURLs());

        // Deleting the copy makes its reappearance prove that the next showing fetched the page.
        assertTrue(new File(folder, "home.html").delete());
        main.findViewById(R.id.iv_survey).performClick();
        main.findViewById(R.id.iv_home).performClick();
        // waitUntil keeps idling the looper, where server answers arrive, and fails after about 10
        // seconds.
        ServerRule.waitUntil(() -> new File(folder, "home.html").exists());
        assertTrue(saved("home").contains("Hello tester"));
    }

    @Test
    public void afterTheDeviceTurnsATabIsStillFetchedAfreshWhenShownAgain() throws Exception {
        // turn returns the activity shown after the change, which may be a new instance, so later
        // clicks must go to it.
        main = turn(main);
        main.findViewById(R.id.iv_home).performClick();
        assertTrue(new File(folder, "home.html").delete());
        main.findViewById(R.id.iv_survey).performClick();
        main.findViewById(R.id.iv_home).performClick();
        ServerRule.waitUntil(() -> new File(folder, "home.html").exists());
    }

    @Test
    public void resultsOfAnOpenedPageReachTheTabsUrl() throws Exception {
        WebView survey = webView(MainActivity.SURVEY);
        // Acts as if a survey link was tapped inside the tab; this starts another screen for a
        // result.
        shadowOf(survey).getWebViewClient().shouldOverrideUrlLoading(survey, main.getString(R.string.web_base_url) + "/survey/1");
        Intent result = new Intent().putExtra(MainActivity.KEY_PAGE, MainActivity.MY_PAGE).putExtra("point", 20);
        // getNextStartedActivity also removes that intent from the queue. The screen's answer asks
        // for MY_PAGE with 20 points, and the saved my_page is expected to show them.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, result);

        ServerRule.waitUntil(() -> saved("my_page").contains("Survey finished: +20 points"));
    }

    @Test
    public void aFailedFetchShowsTheConnectionDialogWhoseRetryFetchesAgain() throws Exception {
        main.findViewById(R.id.iv_redeem).performClick();
        // Redeem has now been shown once, so showing it again takes the refetch path rather than
        // the saved-copy path.
        main.findViewById(R.id.iv_home).performClick();
        server.down();
        // With the server down, this refetch fails and raises the connection dialog.
        main.findViewById(R.id.iv_redeem).performClick();
        waitForAlert(R.string.dialog_connection_error_title);

        server.up();
        // Removed so that its return shows the retry itself fetched the page.
        new File(folder, "redeem.html").delete();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerRule.waitUntil(() -> new File(folder, "redeem.html").exists());
    }

    @Test
    public void aLinkOpensTheArticleScreenFromHomeAndTheSurveyScreenFromTheOthers() throws Exception {
        String link = main.getString(R.string.web_base_url) + "/survey/1";
        WebView home = webView(MainActivity.HOME);
        shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, link);
        // getNextStartedActivity consumes this intent, so the later call sees only the survey
        // tab's start.
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(link, article.getStringExtra(WebViewActivity.KEY_URL));

        WebView survey = webView(MainActivity.SURVEY);
        shadowOf(survey).getWebViewClient().shouldOverrideUrlLoading(survey, link);
        assertEquals(LocalWebViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
