package com.weldelin.jakpat;

import static com.weldelin.jakpat.support.Screens.clickOnPage;
import static com.weldelin.jakpat.support.Screens.follow;
import static com.weldelin.jakpat.support.Screens.idle;
import static com.weldelin.jakpat.support.Screens.launch;
import static com.weldelin.jakpat.support.Screens.page;
import static com.weldelin.jakpat.support.Screens.passTime;
import static com.weldelin.jakpat.support.Screens.returnTo;
import static com.weldelin.jakpat.support.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.weldelin.jakpat.fragments.PhoneInputFragment;
import com.weldelin.jakpat.fragments.PhoneVerifyFragment;
import com.weldelin.jakpat.support.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    @Rule
    public ServerRule server = new ServerRule();

    private MainActivity settings() throws Exception {
        MainActivity main = server.openMain();
        main.findViewById(R.id.iv_setting).performClick();
        idle();
        return main;
    }

    private String shown(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private String serverEmail() throws Exception {
        return server.call("user/profile", server.app.getToken(), "").getAsJsonObject("user").get("email").toString();
    }

    @Test
    public void aValidEmailIsStoredAndSettingsShowsIt() throws Exception {
        MainActivity main = settings();
        main.findViewById(R.id.ll_email).performClick();
        FragmentActivity email = (FragmentActivity) follow();
        ((EditText) email.findViewById(R.id.et_email)).setText("tester@example.com ");
        email.findViewById(R.id.btn_submit).performClick();

        ServerRule.waitUntil(email::isFinishing);
        assertEquals(email.getString(R.string.success_email), ShadowToast.getTextOfLatestToast());
        assertEquals("\"tester@example.com\"", serverEmail());
        returnTo(main, email);
        assertEquals("tester@example.com", shown(main, R.id.tv_email));
    }

    @Test
    public void aMalformedOrEmptyEmailMarksTheFieldAndSendsNothing() throws Exception {
        server.signIn("tester", 60);
        FragmentActivity email = launch(FragmentActivity.class, new Intent(server.app, FragmentActivity.class)
                .putExtra(FragmentActivity.KEY_MODE, FragmentActivity.MODE_EMAIL));
        EditText field = (EditText) email.findViewById(R.id.et_email);
        for (String wrong : new String[] {"tester@", ""}) {
            field.setText(wrong);
            field.setError(null);
            email.findViewById(R.id.btn_submit).performClick();
            idle();
            assertEquals(email.getString(R.string.wrong_email), field.getError().toString());
        }
        assertEquals("null", serverEmail());
    }

    @Test
    public void aPhoneVerifiedFromSettingsShowsThere() throws Exception {
        MainActivity main = settings();
        main.findViewById(R.id.ll_phone_number).performClick();
        final PhoneOnSettingActivity phone = (PhoneOnSettingActivity) follow();
        assertEquals(View.INVISIBLE, phone.findViewById(R.id.btn_skip).getVisibility());

        type(phone, R.id.et_phone_number, "08123456789");
        clickOnPage(phone, R.id.btn_verify);
        ServerRule.waitUntil(() -> page(phone) instanceof PhoneVerifyFragment);
        String sms = server.server.lastSms();
        type(phone, R.id.et_verify_code, sms.substring(sms.length() - 4));
        clickOnPage(phone, R.id.btn_submit);
        ServerRule.waitUntil(() -> "8123456789".equals(server.app.getLoginSession().getPhoneNumber()));
        passTime(2500);

        assertTrue(phone.isFinishing());
        returnTo(main, phone);
        assertEquals("8123456789", shown(main, R.id.tv_phone_number));
    }

    @Test
    public void aPhoneScreenOpenedAgainOverTheFirstHasItsOwnPages() throws Exception {
        server.signIn("tester", 60);
        launch(PhoneOnSettingActivity.class, null);
        final PhoneOnSettingActivity again = launch(PhoneOnSettingActivity.class, null);

        ((EditText) again.findViewById(R.id.et_phone_number)).setText("08123456789");
        again.findViewById(R.id.btn_verify).performClick();
        ServerRule.waitUntil(() -> ((ViewPager) again.findViewById(R.id.view_pager)).getCurrentItem() == 1);
    }

    @Test
    public void backFromTheCodePageReturnsToTheNumberPage() throws Exception {
        server.signIn("tester", 60);
        final PhoneOnSettingActivity phone = launch(PhoneOnSettingActivity.class, null);
        type(phone, R.id.et_phone_number, "08123456789");
        clickOnPage(phone, R.id.btn_verify);
        ServerRule.waitUntil(() -> page(phone) instanceof PhoneVerifyFragment);

        phone.onBackPressed();
        assertTrue(page(phone) instanceof PhoneInputFragment);
    }
}
