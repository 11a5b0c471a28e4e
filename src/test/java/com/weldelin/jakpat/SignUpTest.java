/*
 * Robolectric tests for Facebook sign-up from the login page of RegistrationActivity. Pressing the
 * login button logs the app in, and an alert then offers to share on Facebook. Accepting,
 * declining, or returning from the Facebook app all lead to TermsFragment. Refusals are driven by
 * signing in another account first or by the jakpat.facebook.account system property; each refusal
 * alert, once cancelled, finishes the activity. A final test takes the server down to show the
 * connection alert retrying the login.
 */
package com.weldelin.jakpat;

import static com.weldelin.jakpat.support.Screens.alert;
import static com.weldelin.jakpat.support.Screens.clickOnPage;
import static com.weldelin.jakpat.support.Screens.closeAll;
import static com.weldelin.jakpat.support.Screens.returnTo;
import static com.weldelin.jakpat.support.Screens.waitForAlert;
import static com.weldelin.jakpat.support.Screens.idle;
import static com.weldelin.jakpat.support.Screens.launch;
import static com.weldelin.jakpat.support.Screens.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.weldelin.jakpat.fragments.PhoneInputFragment;
import com.weldelin.jakpat.fragments.TermsFragment;
import com.weldelin.jakpat.support.ServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Rule
    public ServerRule server = new ServerRule();
    private RegistrationActivity registration;

    @Before
    public void openLoginPage() {
        registration = launch(RegistrationActivity.class, null);
    }

    @Test
    public void facebookLoginRegistersTheDeviceThenSharingLeadsToTheTerms() throws Exception {
        registration.findViewById(R.id.fb_login).performClick();
        waitForAlert(R.string.dialog_post_fb_title);

        // Login completes before the share alert appears: the session already holds the tester
        // account.
        assertTrue(server.app.isLogin());
        assertEquals("tester", server.app.getLoginSession().getUsername());
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerRule.waitUntil(() -> page(registration) instanceof TermsFragment);
    }

    @Test
    public void sharingThroughTheFacebookAppLeadsToTheTermsOnReturn() throws Exception {
        // With a package of this name installed, the share is expected as an Intent addressed to
        // that package rather than handled inside the app.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(server.app.getPackageManager()).installPackage(facebook);
        registration.findViewById(R.id.fb_login).performClick();
        waitForAlert(R.string.dialog_post_fb_title);
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent share = shadowOf(registration).getNextStartedActivity();
        assertEquals("com.facebook.katana", share.getPackage());

        // The share result is delivered back by hand; only then does the terms page appear, and
        // accepting the terms moves on to phone input.
        returnTo(registration, share, Activity.RESULT_OK, new Intent());
        assertTrue(page(registration) instanceof TermsFragment);
        clickOnPage(registration, R.id.btn_terms);
        assertTrue(page(registration) instanceof PhoneInputFragment);
    }

    @Test
    public void declinedShareAlsoLeadsToTheTerms() throws Exception {
        registration.findViewById(R.id.fb_login).performClick();
        waitForAlert(R.string.dialog_post_fb_title);
        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ServerRule.waitUntil(() -> page(registration) instanceof TermsFragment);
    }

    @Test
    public void deviceOfAnotherAccountIsRefused() throws Exception {
        // Another account already signed in on this device makes the Facebook login end in the
        // duplicate-device refusal.
        server.signIn("ana", 60);
        registration.findViewById(R.id.fb_login).performClick();
        waitForAlert(R.string.dialog_duplicate_device_title);

        alert().cancel();
        idle();
        assertTrue(registration.isFinishing());
    }

    @Test
    public void anUnverifiedOrFriendlessFacebookAccountIsRefused() throws Exception {
        try {
            signUpAs("unverified", R.string.dialog_not_fb_verified_member_title);
            // The refused activity is already finishing, so all screens are closed and a fresh one
            // launched before the second account is tried.
            closeAll();
            registration = launch(RegistrationActivity.class, null);
            signUpAs("newcomer", R.string.dialog_insufficient_fb_friends_title);
            assertFalse(server.app.isLogin());
        } finally {
            // The property lives for the whole JVM, so it is cleared in finally even when an
            // assertion fails, keeping it out of later tests.
            System.clearProperty("jakpat.facebook.account");
        }
    }

    /**
     * Selects the Facebook account through the system property, logs in, waits for the given
     * refusal alert and checks that cancelling it finishes the activity; the caller must clear the
     * property.
     */
    private void signUpAs(String account, int refusal) throws Exception {
        System.setProperty("jakpat.facebook.account", account);
        registration.findViewById(R.id.fb_login).performClick();
        waitForAlert(refusal);
        alert().cancel();
        idle();
        assertTrue(registration.isFinishing());
    }

    @Test
    public void withoutTheServerTheConnectionDialogRetriesOnceItIsUp() throws Exception {
        server.down();
        registration.findViewById(R.id.fb_login).performClick();
        waitForAlert(R.string.dialog_connection_error_title);

        // The alert's positive button retries the login, so the server must be up before it is
        // pressed.
        server.up();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForAlert(R.string.dialog_post_fb_title);
        assertTrue(server.app.isLogin());
    }
}
