package com.weldelin.jakpat;

import static com.weldelin.jakpat.support.Screens.alert;
import static com.weldelin.jakpat.support.Screens.follow;
import static com.weldelin.jakpat.support.Screens.launch;
import static com.weldelin.jakpat.support.Screens.page;
import static com.weldelin.jakpat.support.Screens.waitForAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import com.weldelin.jakpat.fragments.DownloadingFragment;
import com.weldelin.jakpat.fragments.LoginFragment;
import com.weldelin.jakpat.support.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchRoutingTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void freshInstallOpensTheLoginPage() throws Exception {
        launch(SplashActivity.class, null);
        RegistrationActivity registration = (RegistrationActivity) follow();

        assertFalse(registration.getIntent().hasExtra(RegistrationActivity.KEY_POSITION));
        assertFalse(registration.getIntent().hasExtra(RegistrationActivity.KEY_RE_LOGIN));
        assertTrue(page(registration) instanceof LoginFragment);
    }

    @Test
    public void signedInUserGoesThroughDownloadingToMain() throws Exception {
        server.signIn("tester", 60);
        launch(SplashActivity.class, null);
        ServerRule.waitUntil(() -> shadowOf(server.app).peekNextStartedActivity() != null);
        final RegistrationActivity registration = (RegistrationActivity) follow();

        assertEquals(RegistrationActivity.DOWNLOADING_PAGE, registration.getIntent().getIntExtra(RegistrationActivity.KEY_POSITION, -1));
        assertTrue(page(registration) instanceof DownloadingFragment);
        ServerRule.waitUntil(registration::isFinishing);
        assertTrue(follow() instanceof MainActivity);
    }

    @Test
    public void expiringFacebookTokenSignsInAgainThenDownloads() throws Exception {
        server.signIn("tester", 1);
        launch(SplashActivity.class, null);
        ServerRule.waitUntil(() -> shadowOf(server.app).peekNextStartedActivity() != null);
        final RegistrationActivity registration = (RegistrationActivity) follow();
        assertTrue(registration.getIntent().getBooleanExtra(RegistrationActivity.KEY_RE_LOGIN, false));

        waitForAlert(R.string.dialog_post_fb_title);
        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ServerRule.waitUntil(() -> page(registration) instanceof DownloadingFragment);
        assertTrue(server.app.getLoginSession().getFbToken().startsWith("fb.tester."));
    }
}
