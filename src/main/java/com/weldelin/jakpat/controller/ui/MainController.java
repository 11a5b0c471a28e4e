/*
 * Runs the main screen's background checks through three request codes that share one onSuccess
 * and one onError. start asks for the app version and loads the profile. It also registers for
 * push when no push id is saved or the id was saved under another version code. A busy flag per
 * request keeps repeated starts from sending a request that is still pending; each answer or error
 * clears its flag. Results go to the application and the activity, and the listener gets SUCCESS
 * after each profile load.
 */
package com.weldelin.jakpat.controller.ui;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.weldelin.global.helper.app.GITApplication;
import com.weldelin.global.helper.network.GITResponseHandler;
import com.weldelin.jakpat.MainActivity;
import com.weldelin.jakpat.R;
import com.weldelin.jakpat.factories.Logger;
import com.weldelin.jakpat.network.entities.GCMRegistrationEntity;
import com.weldelin.jakpat.network.loaders.AppVersionLoader;
import com.weldelin.jakpat.network.loaders.UserProfileLoader;
import com.weldelin.jakpat.network.responses.ProfileResponse;
import com.weldelin.jakpat.network.responses.StatusResponse;
import com.weldelin.jakpat.network.responses.UpdateResponse;
import com.weldelin.jakpat.network.senders.GcmSender;

/**
 * Each start checks for a newer app, registers the push id once per app version and refreshes
 * the profile.
 */
public class MainController extends Controller implements GITResponseHandler.ResponseListener {

    /**
     * The three codes are distinct, so the shared callbacks can tell which request answered.
     */
    private static final int VERSION_CODE = 60;
    private static final int PROFILE_CODE = 61;
    private static final int GCM_CODE = 62;

    private final MainActivity activity;
    private final GITApplication app;
    private boolean checkingVersion;
    private boolean loadingProfile;
    private boolean registeringPush;
    private String pushId;

    public MainController(MainActivity activity) {
        this.activity = activity;
        this.listener = activity;
        app = (GITApplication) activity.getApplication();
    }

    @Override
    public void start() {
        if (!checkingVersion) {
            checkingVersion = true;
            new AppVersionLoader(app, app.getVersionCode()).loadData(VERSION_CODE, this);
        }
        // For example, an id saved under version code 59 while the app is 60 is registered again;
        // a non-empty id saved under 60 is left alone.
        if (!registeringPush && (TextUtils.isEmpty(app.getGcmId()) || app.getGcmVersionCode() != app.getVersionCode()))
            registerPush();
        // The profile is requested on every start unless a request is already pending.
        loadProfile();
    }

    public void loadProfile() {
        if (!loadingProfile) {
            loadingProfile = true;
            new UserProfileLoader(app).loadData(PROFILE_CODE, this);
        }
    }

    /**
     * The push service answers slowly, so it is asked off the main thread; the id then goes to the
     * server from the main thread.
     */
    private void registerPush() {
        // The flag is set before the thread starts, so a start during registration does not launch
        // a second one.
        registeringPush = true;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocking call, made on the worker thread.
                    final String id = app.getGcm().register(app.getString(R.string.gcm_sender_id));
                    // Posting back runs the sender and the pushId write on the main thread, like
                    // the other callbacks.
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The id is kept so onSuccess can save it once the server confirms
                                // it.
                                pushId = id;
                                new GcmSender(app).send(GCM_CODE, new GCMRegistrationEntity(id), MainController.this);
                            } catch (Exception e) {
                                registeringPush = false;
                                Logger.appendLog(app, e);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Clearing the flag on failure lets the next start try again.
                    registeringPush = false;
                    Logger.appendLog(app, e);
                }
            }
        }).start();
    }

    @Override
    public void onSuccess(int reqCode, Object data) {
        switch (reqCode) {
            case VERSION_CODE:
                checkingVersion = false;
                UpdateResponse update = (UpdateResponse) data;
                // The flag is stored whether or not an update is needed; the dialog shows only
                // when one is.
                app.setNeedToUpdateApp(update.isNeedUpdate());
                if (update.isNeedUpdate())
                    activity.showUpdateDialog(update.isForceUpdate());
                break;
            case PROFILE_CODE:
                loadingProfile = false;
                ProfileResponse profile = (ProfileResponse) data;
                // A missing user leaves the current login session unchanged.
                if (profile.getUser() != null)
                    app.setLoginSession(profile.getUser());
                publish(SUCCESS, null);
                break;
            case GCM_CODE:
                registeringPush = false;
                // The id is saved only when the server confirms it; otherwise the saved id and
                // version stay as they were, and the next start's check decides again.
                if (((StatusResponse) data).isStatus())
                    app.saveGcmId(pushId);
                break;
        }
    }

    @Override
    public void onError(int reqCode, String msg) {
        // Errors only clear the busy flag; nothing is published, so the listener gets no FAILED
        // from this controller.
        switch (reqCode) {
            case VERSION_CODE:
                checkingVersion = false;
                break;
            case PROFILE_CODE:
                loadingProfile = false;
                break;
            case GCM_CODE:
                registeringPush = false;
                break;
        }
    }
}
