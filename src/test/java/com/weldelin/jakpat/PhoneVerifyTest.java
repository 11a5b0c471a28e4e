package com.weldelin.jakpat;

import static com.weldelin.jakpat.support.Screens.alert;
import static com.weldelin.jakpat.support.Screens.clickOnPage;
import static com.weldelin.jakpat.support.Screens.launch;
import static com.weldelin.jakpat.support.Screens.moveTo;
import static com.weldelin.jakpat.support.Screens.onPage;
import static com.weldelin.jakpat.support.Screens.page;
import static com.weldelin.jakpat.support.Screens.type;
import static com.weldelin.jakpat.support.Screens.passTime;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Telephony;
import android.widget.EditText;
import android.widget.TextView;

import com.weldelin.jakpat.dialogs.PointDialogFragment;
import com.weldelin.jakpat.fragments.PhoneInputFragment;
import com.weldelin.jakpat.fragments.PhoneVerifyFragment;
import com.weldelin.jakpat.fragments.ReferralFragment;
import com.weldelin.jakpat.support.ServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PhoneVerifyTest {

    @Rule
    public ServerRule server = new ServerRule();
    private RegistrationActivity registration;

    @Before
    public void sendTheNumber() throws Exception {
        server.signIn("tester", 60);
        registration = launch(RegistrationActivity.class, null);
        moveTo(registration, RegistrationActivity.INPUT_PAGE);
        type(registration, R.id.et_phone_number, "08123456789");
        clickOnPage(registration, R.id.btn_verify);
        ServerRule.waitUntil(() -> page(registration) instanceof PhoneVerifyFragment);
    }

    private String code() {
        String sms = server.server.lastSms();
        return sms.substring(sms.length() - 4);
    }

    private void expectPointsThenReferralPage() throws Exception {
        ServerRule.waitUntil(() -> page(registration).getChildFragmentManager()
                .findFragmentByTag(PhoneVerifyFragment.class.getSimpleName()) != null);
        PointDialogFragment points = (PointDialogFragment) page(registration).getChildFragmentManager()
                .findFragmentByTag(PhoneVerifyFragment.class.getSimpleName());
        assertEquals("+ 100", ((TextView) points.getView().findViewById(R.id.tv_points)).getText().toString());
        passTime(2500);
        assertTrue(page(registration) instanceof ReferralFragment);
        assertEquals("8123456789", server.app.getLoginSession().getPhoneNumber());
    }

    @Test
    public void theTypedCodeVerifiesTheNumber() throws Exception {
        type(registration, R.id.et_verify_code, code());
        clickOnPage(registration, R.id.btn_submit);
        expectPointsThenReferralPage();
    }

    @Test
    public void theCodeArrivingBySmsIsSentByItself() throws Exception {
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] {deliverPdu(server.server.lastSms())})
                .putExtra("format", "3gpp");
        server.app.sendBroadcast(sms);
        expectPointsThenReferralPage();
    }

    @Test
    public void aWrongCodeMarksTheFieldWithoutWaitingAgainThenTheRightOneVerifies() throws Exception {
        passTime(30000);
        type(registration, R.id.et_verify_code, code().equals("0000") ? "1111" : "0000");
        clickOnPage(registration, R.id.btn_submit);
        final EditText field = (EditText) onPage(registration, R.id.et_verify_code);
        String wrong = registration.getString(R.string.wrong_code);
        ServerRule.waitUntil(() -> field.getError() != null && wrong.equals(field.getError().toString()));
        passTime(30000);
        assertNull(page(registration).getChildFragmentManager().findFragmentByTag("verify_dialog"));

        type(registration, R.id.et_verify_code, code());
        clickOnPage(registration, R.id.btn_submit);
        expectPointsThenReferralPage();
    }

    @Test
    public void resendAsksFirstThenSendsANewCode() throws Exception {
        String first = code();
        clickOnPage(registration, R.id.tv_resend);
        assertEquals(registration.getString(R.string.resend_verify_title), shadowOf(alert()).getTitle());
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ServerRule.waitUntil(() -> !first.equals(code()));
        assertNotEquals(first, code());
    }

    @Test
    public void backToTheNumberPageThenTheNumberAgainLeadsToTheCodePage() throws Exception {
        registration.onBackPressed();
        assertTrue(page(registration) instanceof PhoneInputFragment);

        clickOnPage(registration, R.id.btn_verify);
        ServerRule.waitUntil(() -> page(registration) instanceof PhoneVerifyFragment);
    }

    /**
     * An SMS as the phone network delivers it: a GSM SMS-DELIVER PDU with UCS-2 text.
     */
    private static byte[] deliverPdu(String text) {
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                                    // no service centre address
        pdu.write(0x04);                                    // SMS-DELIVER
        pdu.write(5);                                       // sender: 5 digits, international
        pdu.write(0x91);
        pdu.write(0x26);
        pdu.write(0x18);
        pdu.write(0xF1);
        pdu.write(0x00);                                    // protocol identifier
        pdu.write(0x08);                                    // UCS-2
        pdu.write(new byte[] {0x62, 0x21, 0x61, 0x21, 0x00, 0x00, 0x00}, 0, 7);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }
}
