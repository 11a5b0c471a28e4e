package com.weldelin.jakpat;

import static com.weldelin.jakpat.support.Screens.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.melnykov.fab.FloatingActionButton;
import com.weldelin.jakpat.support.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    @Rule
    public ServerRule server = new ServerRule();

    private WebViewActivity open(int mode) {
        Intent intent = new Intent(server.app, WebViewActivity.class)
                .putExtra(WebViewActivity.KEY_URL, server.app.getString(R.string.page_help_url))
                .putExtra(WebViewActivity.KEY_PREV, server.tabUrl(MainActivity.HOME)).putExtra(WebViewActivity.KEY_MODE, mode);
        return launch(WebViewActivity.class, intent);
    }

    private void installShareTarget(String packageName) throws Exception {
        ShadowPackageManager pm = shadowOf(server.app.getPackageManager());
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        pm.installPackage(app);
        pm.setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
        ComponentName share = new ComponentName(packageName, packageName + ".Share");
        pm.addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        pm.addIntentFilterForActivity(share, filter);
    }

    private static boolean shown(Activity activity, int fab) {
        return ((FloatingActionButton) activity.findViewById(fab)).isVisible();
    }

    @Test
    public void shareModeListsTextTargetsWithQuickFacebookAndTwitterShares() throws Exception {
        installShareTarget("com.facebook.katana");
        installShareTarget("com.twitter.android");
        installShareTarget("com.example.chat");
        WebViewActivity article = open(0);

        assertEquals(View.VISIBLE, article.findViewById(R.id.fab_share).getVisibility());
        assertEquals(View.VISIBLE, article.findViewById(R.id.fab_home).getVisibility());
        assertEquals(View.VISIBLE, article.findViewById(R.id.fab_share_fb).getVisibility());
        assertEquals(View.VISIBLE, article.findViewById(R.id.fab_share_twitter).getVisibility());
        ListView list = (ListView) article.findViewById(R.id.lv_share_item);
        assertEquals(2, list.getAdapter().getCount());

        article.findViewById(R.id.fab_share).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        article.findViewById(R.id.fab_share_fb).performClick();
        Intent quickShare = shadowOf(article).getNextStartedActivity();
        assertEquals("com.facebook.katana", quickShare.getComponent().getPackageName());
        assertEquals(article.getString(R.string.page_help_url), quickShare.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void scrollingDownHidesTheButtonsAndUpShowsThem() {
        WebViewActivity article = open(0);
        WebView page = (WebView) article.findViewById(R.id.web_view);

        page.scrollTo(0, 300);
        assertFalse(shown(article, R.id.fab_share) || shown(article, R.id.fab_home));
        page.scrollTo(0, 100);
        assertTrue(shown(article, R.id.fab_share) && shown(article, R.id.fab_home));
    }

    @Test
    public void homeReturnsToMyPage() {
        WebViewActivity article = open(0);
        article.findViewById(R.id.fab_home).performClick();

        assertTrue(article.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(article).getResultCode());
        assertEquals(MainActivity.MY_PAGE, shadowOf(article).getResultIntent().getIntExtra(MainActivity.KEY_PAGE, -1));
    }

    @Test
    public void youtubeLinksGoToThePlayerAndOtherOutsideLinksToTheSystem() {
        WebViewActivity article = open(1);
        WebView page = (WebView) article.findViewById(R.id.web_view);

        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.youtube.com/watch?v=abc123"));
        assertEquals("vnd.youtube:abc123", shadowOf(article).getNextStartedActivity().getDataString());
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://news.example.org/a"));
        Intent outside = shadowOf(article).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://news.example.org/a", outside.getDataString());
    }

    @Test
    public void aLinkToATabReturnsThereWhileAnotherInternalLinkStays() {
        WebViewActivity article = open(0);
        WebView page = (WebView) article.findViewById(R.id.web_view);
        assertFalse(page.getSettings().getAllowUniversalAccessFromFileURLs());

        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.app.getString(R.string.web_base_url) + "/page/terms"));
        assertFalse(article.isFinishing());
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.tabUrl(MainActivity.SURVEY)));
        assertEquals(MainActivity.SURVEY, shadowOf(article).getResultIntent().getIntExtra(MainActivity.KEY_PAGE, -1));
    }

    @Test
    public void helpModeShowsTheProgressBar() {
        WebViewActivity article = open(4);
        WebView page = (WebView) article.findViewById(R.id.web_view);
        ProgressBar bar = (ProgressBar) article.findViewById(R.id.progress_loading);

        shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void anEmptyUrlClosesTheScreen() {
        assertTrue(launch(WebViewActivity.class, new Intent(server.app, WebViewActivity.class)).isFinishing());
    }
}
