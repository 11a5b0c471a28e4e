/*
 * Robolectric tests for the rows of the settings page in MainActivity. Setup opens main and clicks
 * the settings icon, and click presses a row and returns the Intent that press started. The tests
 * check the help page's URL and mode, the contact email chooser, and the asset reload that hands
 * over to RegistrationActivity and back. They also cover the referral round trip from settings and
 * that the referral row hides once the session's referral is closed.
 */
package com.weldelin.jakpat;

import static com.weldelin.jakpat.support.Screens.follow;
import static com.weldelin.jakpat.support.Screens.idle;
import static com.weldelin.jakpat.support.Screens.launch;
import static com.weldelin.jakpat.support.Screens.page;
import static com.weldelin.jakpat.support.Screens.passTime;
import static com.weldelin.jakpat.support.Screens.returnTo;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.weldelin.jakpat.entities.ReferralEntity;
import com.weldelin.jakpat.entities.UserEntity;
import com.weldelin.jakpat.fragments.SettingFragment;
import com.weldelin.jakpat.support.ServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingRowsTest {

    @Rule
    public ServerRule server = new ServerRule();
    private MainActivity main;

    @Before
    public void openSettings() throws Exception {
        main = server.openMain();
        main.findViewById(R.id.iv_setting).performClick();
        idle();
    }

    /**
     * Only the next started activity is read, so a row that starts nothing yields null and the
     * caller's getters then throw.
     */
    private Intent click(int row) {
        main.findViewById(row).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void helpOpensTheHelpPageWithAProgressBar() {
        Intent help = click(R.id.tv_help);
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(main.getString(R.string.page_help_url), help.getStringExtra(WebViewActivity.KEY_URL));
        assertEquals(4, help.getIntExtra(WebViewActivity.KEY_MODE, -1));
    }

    @Test
    public void contactOpensAnEmailToTheContactAddress() {
        // The started intent is a chooser whose wrapped EXTRA_INTENT holds the email itself, typed
        // message/rfc822 and addressed to the contact string resource.
        Intent mail = (Intent) click(R.id.tv_contact).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] {main.getString(R.string.contatc_us_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void reloadDownloadsAgainThenReturnsToMain() throws Exception {
        // Reload finishes main, resets the asset version to 0 and marks the app as logging before
        // the registration screen runs.
        Intent reload = click(R.id.tv_reload);
        assertTrue(main.isFinishing());
        assertEquals(0, server.app.getSessionManager().getAssetVersion());
        assertTrue(server.app.isLogging());

        // The returned intent is launched by hand because Robolectric only records it. The
        // download is done when that activity finishes, raising the asset version to 1, and it
        // then starts MainActivity again.
        final RegistrationActivity downloading = launch(RegistrationActivity.class, reload);
        ServerRule.waitUntil(downloading::isFinishing);
        assertEquals(1, server.app.getSessionManager().getAssetVersion());
        assertTrue(follow() instanceof MainActivity);
    }

    @Test
    public void aFriendsJakpatIdFromSettingsGivesPointsThenSettingsIsBack() throws Exception {
        server.otherMember("budi", "budi_id", "8111111111");
        main.findViewById(R.id.tv_extra_point).performClick();
        FragmentActivity referral = (FragmentActivity) follow();
        ((EditText) referral.findViewById(R.id.et_referral_id)).setText("budi_id");
        referral.findViewById(R.id.btn_referral_id).performClick();
        TextView description = (TextView) referral.findViewById(R.id.tv_referral_desc);
        ServerRule.waitUntil(() -> description.getText().toString().startsWith("You and budi_id"));
        // Advances the clock past the pause after the success message so the referral activity
        // finishes on its own.
        passTime(2500);

        assertTrue(referral.isFinishing());
        // Returning the finished referral activity to main must leave the settings page shown.
        returnTo(main, referral);
        assertTrue(page(main) instanceof SettingFragment);
    }

    @Test
    public void theReferralRowShowsWhileTheReferralIsOpen() throws Exception {
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_extra_point).getVisibility());
        Intent referral = click(R.id.tv_extra_point);
        assertEquals(FragmentActivity.MODE_REFERRAL, referral.getIntExtra(FragmentActivity.KEY_MODE, -1));

        // Once the session's referral is closed, leaving for home and coming back rebuilds the
        // settings page, which must then hide the row.
        UserEntity user = server.app.getLoginSession();
        user.setReferral(new ReferralEntity(false, 0));
        server.app.setLoginSession(user);
        main.findViewById(R.id.iv_home).performClick();
        main.findViewById(R.id.iv_setting).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.tv_extra_point).getVisibility());
    }
}
