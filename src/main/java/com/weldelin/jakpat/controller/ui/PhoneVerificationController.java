/*
 * Drives phone verification. sendPhone sends the number, sendVerify sends the code, and a
 * broadcast receiver can find the code in an incoming SMS and send it itself. getInstance shares
 * one static instance across the pages and binds it to the latest listener. destroyInstance
 * unregisters the receiver and drops the instance, so the next getInstance builds a fresh one.
 * sendVerify reuses the number stored by sendPhone, so sendPhone must run first.
 */
package com.weldelin.jakpat.controller.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.weldelin.global.helper.app.GITApplication;
import com.weldelin.global.helper.fragments.GITFragment;
import com.weldelin.global.helper.network.GITResponseHandler;
import com.weldelin.jakpat.RegistrationActivity;
import com.weldelin.jakpat.factories.Logger;
import com.weldelin.jakpat.network.entities.PhoneNumberEntity;
import com.weldelin.jakpat.network.responses.JakpatIdResponse;
import com.weldelin.jakpat.network.responses.PhoneNumberResponse;
import com.weldelin.jakpat.network.senders.PhoneNumberSender;
import com.weldelin.jakpat.network.senders.VerificationCodeSender;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * One instance serves the number page and the code page, so the code is checked against the
 * number sent last. sendPhone answers SUCCESS "pos" or FAILED "phone-used"; sendVerify answers
 * SUCCESS with the points earned (null for none) or FAILED "not-verified". A request the server
 * does not answer ends in FAILED with null. START is reported only where the wait for the SMS
 * begins.
 */
public class PhoneVerificationController extends Controller implements GITResponseHandler.ResponseListener {

    /**
     * The codes let the shared callbacks tell the number answer from the code answer.
     */
    private static final int PHONE_CODE = 30;
    private static final int VERIFY_CODE = 31;
    /**
     * Finds the first standalone run of 4 to 6 digits: "Your code is 48213." gives 48213, while
     * "1234567" gives no match because no word boundary falls inside it.
     */
    private static final Pattern SMS_CODE = Pattern.compile("\\b(\\d{4,6})\\b");

    private static PhoneVerificationController instance;

    private final GITApplication app;
    private final PhoneNumberSender phoneSender;
    private final VerificationCodeSender verifySender;
    private PhoneNumberEntity phone;
    private BroadcastReceiver smsReceiver;

    private PhoneVerificationController(GITApplication app) {
        this.app = app;
        phoneSender = new PhoneNumberSender(app);
        verifySender = new VerificationCodeSender(app);
    }

    /**
     * The fragment is used only to reach the application when the instance is first built; later
     * calls only replace the listener.
     */
    public static PhoneVerificationController getInstance(GITFragment fragment, ProgressListener listener) {
        if (instance == null)
            instance = new PhoneVerificationController((GITApplication) fragment.getActivity().getApplication());
        // The previous listener stops receiving reports.
        instance.listener = listener;
        return instance;
    }

    public static void destroyInstance() {
        if (instance != null) {
            instance.stopListenSMS();
            instance = null;
        }
    }

    public void sendPhone(String countryCode, String phoneNumber) throws JSONException {
        phone = new PhoneNumberEntity(countryCode, phoneNumber);
        phoneSender.send(PHONE_CODE, phone, this);
    }

    public void sendVerify(String code) throws JSONException {
        // A fresh entity keeps the code off the stored number. If sendPhone never ran, phone is
        // null and this throws NullPointerException.
        PhoneNumberEntity entity = new PhoneNumberEntity(phone.getCountryCode(), phone.getPhoneNumber());
        entity.setCode(code);
        verifySender.send(VERIFY_CODE, entity, this);
    }

    /**
     * Sends the number again from the number page (a new code follows), or the code again from
     * the code page.
     */
    public void resend(int page) throws JSONException {
        // Any page value other than VERIFY_PAGE resends the number.
        if (page == RegistrationActivity.VERIFY_PAGE)
            verifySender.resend();
        else
            phoneSender.resend();
    }

    public void listenForSMS() {
        // START is published on every call, but the check below keeps the receiver from being
        // registered twice.
        publish(START, null);
        if (smsReceiver != null)
            return;
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // Each message part's body is checked separately; the first match is sent and
                    // later parts are ignored.
                    for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                        Matcher matcher = SMS_CODE.matcher(sms.getMessageBody());
                        if (matcher.find()) {
                            // Any failure here, including a missing number, is only logged and is
                            // not reported to the listener.
                            sendVerify(matcher.group(1));
                            return;
                        }
                    }
                } catch (Exception e) {
                    Logger.appendLog(app, e);
                }
            }
        };
        // Registered on the application, so the receiver outlives the page until stopListenSMS or
        // destroyInstance removes it.
        app.registerReceiver(smsReceiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
    }

    public void stopListenSMS() {
        if (smsReceiver != null) {
            // Clearing the field lets a later listenForSMS register again.
            app.unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    @Override
    public void onSuccess(int reqCode, Object data) {
        // Any code other than PHONE_CODE is treated as the answer to the verification request.
        if (reqCode == PHONE_CODE) {
            PhoneNumberResponse response = (PhoneNumberResponse) data;
            if (response.isStatus())
                publish(SUCCESS, "pos");
            else
                publish(FAILED, response.isAlreadyUsed() ? "phone-used" : null);
        } else {
            JakpatIdResponse response = (JakpatIdResponse) data;
            if (response.isStatus()) {
                // The number is saved only once the code has been accepted.
                phoneSender.savePhoneNumber();
                // For example, 50 points are published as "50", while 0 or fewer are published as
                // null.
                publish(SUCCESS, response.getPoint() > 0 ? String.valueOf(response.getPoint()) : null);
            } else {
                publish(FAILED, "not-verified");
            }
        }
    }

    @Override
    public void onError(int reqCode, String msg) {
        // Both requests end here, and the server's msg is not passed on.
        publish(FAILED, null);
    }
}
