package com.weldelin.jakpat;

import static com.weldelin.jakpat.support.Screens.alert;
import static com.weldelin.jakpat.support.Screens.waitForAlert;
import static com.weldelin.jakpat.support.Screens.idle;
import static com.weldelin.jakpat.support.Screens.launch;
import static com.weldelin.jakpat.support.Screens.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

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

        assertTrue(server.app.isLogin());
        assertEquals("tester", server.app.getLoginSession().getUsername());
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerRule.waitUntil(() -> page(registration) instanceof TermsFragment);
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
        server.signIn("ana", 60);
        registration.findViewById(R.id.fb_login).performClick();
        waitForAlert(R.string.dialog_duplicate_device_title);

        alert().cancel();
        idle();
        assertTrue(registration.isFinishing());
    }

    @Test
    public void withoutTheServerTheConnectionDialogRetriesOnceItIsUp() throws Exception {
        server.down();
        registration.findViewById(R.id.fb_login).performClick();
        waitForAlert(R.string.dialog_connection_error_title);

        server.up();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForAlert(R.string.dialog_post_fb_title);
        assertTrue(server.app.isLogin());
    }
}
