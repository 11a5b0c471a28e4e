/*
 * Stand-in for the Facebook SDK's Session (a sign-in service, not rebuilt here). Opening a session
 * signs in the account named by the system property jakpat.facebook.account (default "tester")
 * with a token that says when it expires: "fb.<account>.<expiry in epoch seconds>", valid for
 * jakpat.facebook.token.days days (default 60). Only the members the app calls are here.
 */
package com.facebook;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class Session {

    /**
     * The application whose process the state below belongs to: a new application instance
     * starts without a session or callbacks.
     */
    private static Context process;
    private static Session active;
    private static final Set<StatusCallback> callbacks = new CopyOnWriteArraySet<StatusCallback>();

    private SessionState state = SessionState.CREATED;
    private String accessToken;

    private static void belongTo(Context application) {
        if (application != process) {
            process = application;
            active = null;
            callbacks.clear();
        }
    }

    public static Session getActiveSession() {
        return active;
    }

    /**
     * Signs in as the sign-in screen would, then tells the callbacks that the session opened.
     */
    public static Session openActiveSession(Context context, Fragment fragment, boolean allowLoginUI,
            StatusCallback callback) {
        belongTo(context.getApplicationContext());
        if (callback != null)
            callbacks.add(callback);
        final Session session = new Session();
        String account = System.getProperty("jakpat.facebook.account", "tester");
        long days = Long.parseLong(System.getProperty("jakpat.facebook.token.days", "60"));
        long expiry = System.currentTimeMillis() / 1000 + days * 24 * 60 * 60;
        session.accessToken = "fb." + account + "." + expiry;
        session.state = SessionState.OPENED;
        active = session;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback each : callbacks)
                    each.call(session, session.state, null);
            }
        });
        return session;
    }

    static void keepFor(Application application, StatusCallback callback) {
        belongTo(application);
        callbacks.add(callback);
    }

    static void forget(StatusCallback callback) {
        callbacks.remove(callback);
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public SessionState getState() {
        return state;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }
}
