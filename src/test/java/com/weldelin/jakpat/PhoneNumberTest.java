package com.weldelin.jakpat;

import static com.weldelin.jakpat.support.Screens.alert;
import static com.weldelin.jakpat.support.Screens.waitForAlert;
import static com.weldelin.jakpat.support.Screens.clickOnPage;
import static com.weldelin.jakpat.support.Screens.comeBack;
import static com.weldelin.jakpat.support.Screens.leave;
import static com.weldelin.jakpat.support.Screens.launch;
import static com.weldelin.jakpat.support.Screens.moveTo;
import static com.weldelin.jakpat.support.Screens.onPage;
import static com.weldelin.jakpat.support.Screens.page;
import static com.weldelin.jakpat.support.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import com.weldelin.global.helper.fragments.GITFragment;
import com.weldelin.jakpat.fragments.PhoneVerifyFragment;
import com.weldelin.jakpat.fragments.ReferralFragment;
import com.weldelin.jakpat.support.ServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumberTest {

    @Rule
    public ServerRule server = new ServerRule();
    private RegistrationActivity registration;

    @Before
    public void openPhonePage() throws Exception {
        server.signIn("tester", 60);
        registration = launch(RegistrationActivity.class, null);
        moveTo(registration, RegistrationActivity.INPUT_PAGE);
    }

    @Test
    public void aNumberGoesToTheServerAndTheCodePageFollows() throws Exception {
        type(registration, R.id.et_phone_number, "08123456789");
        clickOnPage(registration, R.id.btn_verify);

        ServerRule.waitUntil(() -> page(registration) instanceof PhoneVerifyFragment);
        assertTrue(server.server.lastSms().startsWith("SMS to +628123456789:"));
    }

    @Test
    public void anAnswerArrivingWhileTheAppIsAwayStillClosesTheLoadingDialog() throws Exception {
        type(registration, R.id.et_phone_number, "08123456789");
        GITFragment input = page(registration);
        onPage(registration, R.id.btn_verify).performClick();
        leave(registration);

        ServerRule.waitUntil(() -> page(registration) instanceof PhoneVerifyFragment);
        comeBack(registration);
        assertNull(input.getChildFragmentManager().findFragmentByTag("loading_dialog"));
    }

    @Test
    public void aNumberAnotherMemberHoldsIsRefused() throws Exception {
        server.otherMember("budi", "budi_id", "8123456789");
        type(registration, R.id.et_phone_number, "08123456789");
        clickOnPage(registration, R.id.btn_verify);

        waitForAlert(R.string.dialog_phone_used_title);
    }

    @Test
    public void anEmptyNumberMarksTheField() {
        clickOnPage(registration, R.id.btn_verify);

        assertEquals(registration.getString(R.string.phone_not_inputed),
                ((EditText) onPage(registration, R.id.et_phone_number)).getError().toString());
        assertNull(server.server.lastSms());
    }

    @Test
    public void skipAsksFirstThenOpensTheReferralPage() throws Exception {
        clickOnPage(registration, R.id.btn_skip);
        waitForAlert(R.string.skip_verify_title);
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ServerRule.waitUntil(() -> page(registration) instanceof ReferralFragment);
    }
}
