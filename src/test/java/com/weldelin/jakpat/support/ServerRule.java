package com.weldelin.jakpat.support;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.weldelin.global.helper.app.GITApplication;
import com.weldelin.global.helper.network.GITRequest;
import com.weldelin.global.helper.network.GITResponseHandler;
import com.weldelin.jakpat.entities.UserEntity;
import com.weldelin.jakpat.network.entities.RegistrationEntity;
import com.weldelin.jakpat.network.responses.RegistrationResponse;
import com.weldelin.jakpat.network.senders.RegistrationSender;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import server.SurveyServer;

/**
 * Starts the survey server stand-in on a free port for each test and points the app at it; grants
 * the manifest's permissions as the installer does for the app's target SDK, and gives the device
 * the Android ID a real one has.
 */
public class ServerRule extends ExternalResource {

    public SurveyServer server;
    public GITApplication app;

    @Override
    protected void before() throws Throwable {
        server = new SurveyServer(0, new File("stubs/server"));
        server.start();
        System.setProperty(GITRequest.SERVER_SETTING, "http://127.0.0.1:" + server.getPort());
        app = (GITApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
    }

    @Override
    protected void after() {
        System.clearProperty(GITRequest.SERVER_SETTING);
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds; answers from the server arrive on it.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out");
            Thread.sleep(10);
        }
    }

    /**
     * Registers a Facebook account on this device, as the sign-up does, and keeps the session.
     */
    public UserEntity signIn(String account) throws Exception {
        final RegistrationResponse[] answer = new RegistrationResponse[1];
        long expiry = System.currentTimeMillis() / 1000 + 60L * 24 * 60 * 60;
        new RegistrationSender(app).send(1, new RegistrationEntity("fb." + account + "." + expiry, app.getUuid(),
                app.getAndroidId(), app.getDeviceName(), app.getVersionCode(), null), new Answer() {
            @Override
            public void onSuccess(int reqCode, Object data) {
                answer[0] = (RegistrationResponse) data;
            }
        });
        waitUntil(() -> answer[0] != null);
        app.setLoginSession(answer[0].getUser());
        return answer[0].getUser();
    }

    /**
     * A listener that fails the test when the server does not answer.
     */
    public abstract static class Answer implements GITResponseHandler.ResponseListener {
        @Override
        public void onError(int reqCode, String msg) {
            fail("no answer: " + msg);
        }
    }
}
