package com.weldelin.jakpat.support;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.weldelin.global.helper.app.GITApplication;
import com.weldelin.global.helper.network.GITRequest;
import com.weldelin.global.helper.network.GITResponseHandler;
import com.weldelin.jakpat.MainActivity;
import com.weldelin.jakpat.R;
import com.weldelin.jakpat.RegistrationActivity;
import com.weldelin.jakpat.controller.ui.PhoneVerificationController;
import com.weldelin.jakpat.entities.UserEntity;
import com.weldelin.jakpat.factories.Logger;
import com.weldelin.jakpat.network.entities.RegistrationEntity;
import com.weldelin.jakpat.network.responses.RegistrationResponse;
import com.weldelin.jakpat.network.senders.RegistrationSender;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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
    private int port;

    @Override
    protected void before() throws Throwable {
        server = new SurveyServer(0, new File("stubs/server"));
        server.start();
        port = server.getPort();
        System.setProperty(GITRequest.SERVER_SETTING, "http://127.0.0.1:" + port);
        app = (GITApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
        // Each test is a new process: the app's process-wide state starts empty.
        for (Field state : new Field[] {PhoneVerificationController.class.getDeclaredField("instance"),
                Logger.class.getDeclaredField("sender"), Logger.class.getDeclaredField("entity")}) {
            state.setAccessible(true);
            state.set(null, null);
        }
    }

    @Override
    protected void after() {
        Screens.closeAll();
        System.clearProperty(GITRequest.SERVER_SETTING);
        server.stop();
    }

    /**
     * Serves again after down(), with what the server held before.
     */
    public void up() throws Exception {
        server.start();
    }

    public void down() {
        server.stop();
    }

    /**
     * Asks the server as a client other than the app would, e.g. another member's phone.
     */
    public JsonObject call(String endpoint, String token, String json) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/api/" + endpoint
                + "?ovey_token=" + token).openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        return JsonParser.parseReader(new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * A web page of the server, as a browser would get it.
     */
    public String get(String path) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Another member, signed up on another device, with a Jakpat ID and a verified phone number.
     */
    public String otherMember(String account, String jakpatId, String phoneNumber) throws Exception {
        String token = call("user/register/v3", "", "{\"fb_token\":\"fb." + account + ".9999999999\",\"uuid\":\""
                + account + "-phone\"}").getAsJsonObject("user").get("token").getAsString();
        call("user/jakpat_id/save", token, "{\"jakpat_id\":\"" + jakpatId + "\"}");
        call("user/registerPhoneNumber/v2", token, "{\"country_code\":\"+62\",\"phone_number\":\"" + phoneNumber + "\"}");
        String code = server.lastSms().substring(server.lastSms().length() - 4);
        call("user/verifyPhoneNumber", token, "{\"country_code\":\"+62\",\"phone_number\":\"" + phoneNumber
                + "\",\"code\":\"" + code + "\"}");
        return token;
    }

    /**
     * A web tab's address, as the app builds it from page_urls.
     */
    public String tabUrl(int tab) {
        return String.format(app.getResources().getStringArray(R.array.page_urls)[tab], app.getString(R.string.web_base_url),
                app.getToken(), app.getVersionCode(), app.getString(R.string.language));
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
    public UserEntity signIn(String account, long tokenDays) throws Exception {
        final RegistrationResponse[] answer = new RegistrationResponse[1];
        long expiry = System.currentTimeMillis() / 1000 + tokenDays * 24 * 60 * 60;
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
     * Signs in, then goes through the downloading page to the main screen, as a launch does.
     */
    public MainActivity openMain() throws Exception {
        if (!app.isLogin())
            signIn("tester", 60);
        Intent downloading = new Intent(app, RegistrationActivity.class)
                .putExtra(RegistrationActivity.KEY_POSITION, RegistrationActivity.DOWNLOADING_PAGE);
        final RegistrationActivity registration = Screens.launch(RegistrationActivity.class, downloading);
        waitUntil(registration::isFinishing);
        return (MainActivity) Screens.follow();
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
