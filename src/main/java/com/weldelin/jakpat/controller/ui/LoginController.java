package com.weldelin.jakpat.controller.ui;

import com.facebook.Session;
import com.facebook.SessionState;
import com.weldelin.global.helper.app.GITApplication;
import com.weldelin.global.helper.network.GITResponseHandler;
import com.weldelin.jakpat.factories.Logger;
import com.weldelin.jakpat.fragments.LoginFragment;
import com.weldelin.jakpat.network.entities.RegistrationEntity;
import com.weldelin.jakpat.network.responses.RegistrationResponse;
import com.weldelin.jakpat.network.senders.RegistrationSender;

import org.json.JSONException;

/**
 * Registers the device once a Facebook session opens. Reports START while the server is asked,
 * SUCCESS with the server's message when it accepts, FAILED with its refusal ("not-verified",
 * "insufficient-friends", "duplicate-device" or plain text), and FAILED with null when it does
 * not answer.
 */
public class LoginController extends Controller implements Session.StatusCallback,
        GITResponseHandler.ResponseListener {

    private static final int REGISTRATION_CODE = 10;
    private final LoginFragment fragment;
    private final GITApplication app;
    private RegistrationSender sender;
    /**
     * The Facebook token last sent, so a session already registered is not sent twice.
     */
    private String sentToken;
    private boolean working;

    public LoginController(LoginFragment fragment, ProgressListener listener) {
        this.fragment = fragment;
        this.listener = listener;
        app = (GITApplication) fragment.getActivity().getApplication();
    }

    /**
     * A session that opened while the screen was away is registered when it comes back.
     */
    @Override
    public void start() {
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            call(session, session.getState(), null);
        }
    }

    @Override
    public void call(Session session, SessionState state, Exception exception) {
        try {
            if (state.isOpened() && !working && !session.getAccessToken().equals(sentToken)) {
                sentToken = session.getAccessToken();
                RegistrationEntity entity = new RegistrationEntity(sentToken, app.getUuid(),
                        app.getAndroidId(), app.getDeviceName(), app.getVersionCode(),
                        app.getSessionManager().getEmail());
                sender = new RegistrationSender(app);
                working = true;
                publish(START, null);
                sender.send(REGISTRATION_CODE, entity, this);
            }
        } catch (Exception e) {
            Logger.appendLog(app, e);
        }
    }

    /**
     * Sends the last registration again; before any (a re-login), opens the Facebook session
     * again.
     */
    public void retry() throws JSONException {
        if (sender == null) {
            Session.openActiveSession(fragment.getActivity(), fragment, true, this);
        } else if (!working) {
            working = true;
            publish(START, null);
            sender.resend();
        }
    }

    @Override
    public void onSuccess(int reqCode, Object data) {
        working = false;
        RegistrationResponse response = (RegistrationResponse) data;
        if (response.isStatus()) {
            app.setLoginSession(response.getUser());
            publish(SUCCESS, response.getMessage());
        } else {
            publish(FAILED, response.getMessage());
        }
    }

    @Override
    public void onError(int reqCode, String msg) {
        working = false;
        publish(FAILED, null);
    }
}
