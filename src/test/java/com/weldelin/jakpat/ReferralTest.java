/*
 * Robolectric tests for the referral step of sign-up. Each test signs in, launches
 * RegistrationActivity, moves it to VOUCHER_PAGE and checks which fragment is shown next. The
 * referral window comes from the ReferralEntity in the login session, which setReferral replaces
 * before the page is reached. An open window keeps ReferralFragment on screen until a valid ID is
 * entered or skip is pressed. A closed referral, or one whose end is 1, goes straight to
 * DownloadingFragment.
 */
package com.weldelin.jakpat;

import static com.weldelin.jakpat.support.Screens.clickOnPage;
import static com.weldelin.jakpat.support.Screens.launch;
import static com.weldelin.jakpat.support.Screens.moveTo;
import static com.weldelin.jakpat.support.Screens.onPage;
import static com.weldelin.jakpat.support.Screens.page;
import static com.weldelin.jakpat.support.Screens.passTime;
import static com.weldelin.jakpat.support.Screens.type;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.weldelin.jakpat.entities.ReferralEntity;
import com.weldelin.jakpat.entities.UserEntity;
import com.weldelin.jakpat.fragments.DownloadingFragment;
import com.weldelin.jakpat.fragments.ReferralFragment;
import com.weldelin.jakpat.support.ServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReferralTest {

    @Rule
    public ServerRule server = new ServerRule();
    private RegistrationActivity registration;

    @Before
    public void signIn() throws Exception {
        server.signIn("tester", 60);
        registration = launch(RegistrationActivity.class, null);
    }

    private String text(int id) {
        // Reads the text of a view on the page currently shown in the registration flow.
        return ((TextView) onPage(registration, id)).getText().toString();
    }

    /**
     * The session entity is changed and stored back through setLoginSession; callers do this
     * before moveTo, since the page decides on entry whether to show itself.
     */
    private void setReferral(boolean open, long end) {
        UserEntity user = server.app.getLoginSession();
        user.setReferral(new ReferralEntity(open, end));
        server.app.setLoginSession(user);
    }

    @Test
    public void aFriendsJakpatIdGivesBothPointsAndMovesOn() throws Exception {
        String friend = server.otherMember("budi", "budi_id", "8111111111");
        moveTo(registration, RegistrationActivity.VOUCHER_PAGE);
        // Just after sign-in the countdown starts just under a day, so only the fixed prefix is
        // checked and the seconds may vary.
        assertTrue(text(R.id.tv_referral_time_limit).startsWith("Time left 23:59:"));

        type(registration, R.id.et_referral_id, "budi_id");
        clickOnPage(registration, R.id.btn_referral_id);
        ServerRule.waitUntil(() -> text(R.id.tv_referral_desc).startsWith("You and budi_id"));
        // After the success message the page waits before moving on; advancing the clock 2500 ms
        // is enough for it to switch.
        passTime(2500);

        assertTrue(page(registration) instanceof DownloadingFragment);
        // The friend's own page, fetched with the value otherMember returned, must now show the
        // friend's bonus.
        assertTrue(server.get("/page/my_page?auth=" + friend).contains("150 points"));
    }

    @Test
    public void anUnknownJakpatIdShowsTheServersMessage() throws Exception {
        moveTo(registration, RegistrationActivity.VOUCHER_PAGE);
        type(registration, R.id.et_referral_id, "nobody");
        clickOnPage(registration, R.id.btn_referral_id);

        ServerRule.waitUntil(() -> text(R.id.tv_referral_desc).equals("No JakPat member has this Jakpat ID"));
        assertTrue(page(registration) instanceof ReferralFragment);
    }

    @Test
    public void skipMovesOn() {
        moveTo(registration, RegistrationActivity.VOUCHER_PAGE);
        clickOnPage(registration, R.id.tv_skip);
        assertTrue(page(registration) instanceof DownloadingFragment);
    }

    @Test
    public void aClosedWindowMovesOnAtOnce() {
        // An open referral whose end is 1 still counts as a closed window, so the page is skipped
        // at once.
        setReferral(true, 1);
        moveTo(registration, RegistrationActivity.VOUCHER_PAGE);
        assertTrue(page(registration) instanceof DownloadingFragment);
    }

    @Test
    public void theSignUpSkipsThePageWhenTheReferralIsOff() {
        setReferral(false, 0);
        moveTo(registration, RegistrationActivity.VOUCHER_PAGE);
        assertTrue(page(registration) instanceof DownloadingFragment);
    }
}
