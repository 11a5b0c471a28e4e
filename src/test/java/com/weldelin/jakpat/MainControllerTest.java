package com.weldelin.jakpat;

import static com.weldelin.jakpat.support.Screens.alert;
import static com.weldelin.jakpat.support.Screens.waitForAlert;
import static com.weldelin.jakpat.support.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.weldelin.jakpat.support.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainControllerTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void anOlderAppIsOfferedTheUpdateAlsoInSettings() throws Exception {
        server.server.setSetting("latest_version_code", "11155022");
        MainActivity main = server.openMain();
        waitForAlert(R.string.update_title);
        assertEquals(View.VISIBLE, alert().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        main.findViewById(R.id.iv_setting).performClick();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_update).getVisibility());
        main.findViewById(R.id.ll_version).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.weldelin.jakpat", store.getDataString());
    }

    @Test
    public void anAppBelowTheMinimumMustUpdateAndCancellingCloses() throws Exception {
        server.server.setSetting("latest_version_code", "11155030");
        server.server.setSetting("minimum_version_code", "11155022");
        MainActivity main = server.openMain();
        waitForAlert(R.string.update_title);
        assertEquals(View.GONE, alert().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        alert().cancel();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aCurrentAppIsNotAskedToUpdate() throws Exception {
        server.app.setNeedToUpdateApp(true);
        server.openMain();
        ServerRule.waitUntil(() -> !server.app.isNeedToUpdateApp());
        assertNull(alert());
    }

    @Test
    public void theProfileTheServerHoldsReachesSettings() throws Exception {
        String token = server.signIn("tester", 60).getToken();
        server.call("user/updateEmail", token, "{\"email\":\"tester@example.com\"}");
        server.call("user/jakpat_id/save", token, "{\"jakpat_id\":\"tester_id\"}");
        server.call("user/registerPhoneNumber/v2", token, "{\"country_code\":\"+62\",\"phone_number\":\"8199999999\"}");
        String sms = server.server.lastSms();
        server.call("user/verifyPhoneNumber", token, "{\"country_code\":\"+62\",\"phone_number\":\"8199999999\",\"code\":\""
                + sms.substring(sms.length() - 4) + "\"}");

        MainActivity main = server.openMain();
        ServerRule.waitUntil(() -> "tester_id".equals(server.app.getLoginSession().getJakpatId()));
        main.findViewById(R.id.iv_setting).performClick();
        idle();
        assertEquals("tester@example.com", ((TextView) main.findViewById(R.id.tv_email)).getText().toString());
        assertEquals("8199999999", ((TextView) main.findViewById(R.id.tv_phone_number)).getText().toString());
        assertEquals("tester_id", ((TextView) main.findViewById(R.id.tv_jakpat_id)).getText().toString());
    }
}
