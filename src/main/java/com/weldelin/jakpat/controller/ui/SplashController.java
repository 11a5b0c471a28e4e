package com.weldelin.jakpat.controller.ui;

import com.weldelin.global.helper.app.GITApplication;
import com.weldelin.global.helper.network.GITResponseHandler;
import com.weldelin.jakpat.SplashActivity;
import com.weldelin.jakpat.network.loaders.RefreshFBTokenLoader;
import com.weldelin.jakpat.network.responses.RefreshFBTokenResponse;

/**
 * Decides where the app starts. Not signed in: SUCCESS with a null message. Signed in: SUCCESS with
 * "true" when the server says the Facebook token needs a refresh, else "false".
 */
public class SplashController extends Controller implements GITResponseHandler.ResponseListener {

    private static final int FB_TOKEN_CODE = 1;
    private final GITApplication app;
    /**
     * Routing happens once: coming back to the splash screen does not send the person on again.
     */
    private boolean started;

    public SplashController(SplashActivity activity) {
        app = (GITApplication) activity.getApplication();
        listener = activity;
    }

    @Override
    public void start() {
        if (started)
            return;
        started = true;
        if (!app.isLogin()) {
            publish(SUCCESS, null);
        } else {
            publish(START, null);
            new RefreshFBTokenLoader(app).loadData(FB_TOKEN_CODE, this);
        }
    }

    @Override
    public void onSuccess(int reqCode, Object data) {
        publish(SUCCESS, String.valueOf(((RefreshFBTokenResponse) data).isTokenNeedRefresh()));
    }

    /**
     * A failed check goes on as if no refresh were needed: the downloading page deals with the
     * connection.
     */
    @Override
    public void onError(int reqCode, String msg) {
        publish(SUCCESS, "false");
    }
}
