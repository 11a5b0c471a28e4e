/*
 * Robolectric tests for push handling. push plays a message as the platform delivers it: a RECEIVE
 * broadcast whose receiver starts GcmIntentService. It then runs that service by hand and waits
 * for it to release its wake lock before reading the posted notifications. opens turns a
 * notification back into the Intent held by its content PendingIntent, so tests check which screen
 * a tap would open. The tests cover push-id registration when the stored version code is stale,
 * page and web-view targets, the per-page switches, scheme links, and message types that must post
 * nothing.
 */
package com.weldelin.jakpat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.weldelin.global.helper.app.GcmIntentService;
import com.weldelin.jakpat.support.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * A push as the push service delivers it: a RECEIVE broadcast, then the service the receiver
     * starts, run as the host runs it.
     */
    private List<Notification> push(String... extras) throws Exception {
        // The category carries the app's package name, as push broadcasts addressed to this app
        // do.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(server.app.getPackageName());
        // Extras come as alternating key, value pairs; push("activity", "home", "message", "News")
        // puts two extras, and an odd count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < extras.length; i += 2)
            message.putExtra(extras[i], extras[i + 1]);
        server.app.sendBroadcast(message);
        // The receiver starts the service asynchronously, so the test waits until a started
        // service is queued before taking it.
        ServerRule.waitUntil(() -> shadowOf(server.app).peekNextStartedService() != null);
        Intent started = shadowOf(server.app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());

        // Robolectric only records the start request, so the service is built and run here with
        // the very Intent the receiver produced.
        GcmIntentService service = Robolectric.buildService(GcmIntentService.class, started).create().get();
        service.onStartCommand(started, 0, 1);
        // The latest wake lock is taken as the one held for this message; waiting until it is
        // released gives the service time to finish before notifications are read.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        ServerRule.waitUntil(() -> !wakeLock.isHeld());
        return shadowOf((NotificationManager) server.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Intent opens(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void thePushIdIsRegisteredOncePerAppVersion() throws Exception {
        // The stored version code is one below the current one, so opening main must register
        // again, replacing push-old and recording the current version.
        server.app.getSessionManager().saveGcmId("push-old");
        server.app.getSessionManager().saveGcmVerCode(server.app.getVersionCode() - 1);
        server.openMain();

        ServerRule.waitUntil(() -> server.app.getGcmVersionCode() == server.app.getVersionCode());
        assertNotEquals("push-old", server.app.getGcmId());
        // The expected id is whatever GoogleCloudMessaging returns when registering for sender in
        // this test environment.
        assertEquals(GoogleCloudMessaging.getInstance(server.app).register("sender"), server.app.getGcmId());
    }

    @Test
    public void aPageMessageOpensThatPageWithItsDataAndFollowsTheSwitches() throws Exception {
        // Sound is switched off, so the notification must keep vibrate in its defaults but not
        // sound.
        server.app.enableSound(false);
        Notification notification = push("activity", "survey", "message", "A new survey", "data", "{\"survey_id\":3,\"title\":\"Drinks\"}").get(0);

        Intent page = opens(notification);
        // A page message opens RegistrationActivity with the target tab in KEY_PAGE and each field
        // of the data JSON copied as an extra, here survey_id 3 and title Drinks.
        assertEquals(RegistrationActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(MainActivity.SURVEY, page.getIntExtra(MainActivity.KEY_PAGE, -1));
        assertEquals(3, page.getIntExtra("survey_id", 0));
        assertEquals("Drinks", page.getStringExtra("title"));
        assertEquals(0, notification.defaults & Notification.DEFAULT_SOUND);
        assertEquals(Notification.DEFAULT_VIBRATE, notification.defaults & Notification.DEFAULT_VIBRATE);
    }

    @Test
    public void aWebViewMessageOpensTheArticleScreen() throws Exception {
        Intent article = opens(push("activity", "web_view", "message", "Read this", "data", "{\"URL\":\"https://survey-api.example/page/help\"}").get(0));
        assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("https://survey-api.example/page/help", article.getStringExtra(WebViewActivity.KEY_URL));
    }

    @Test
    public void aPageWhoseSwitchIsOffPostsNothing() throws Exception {
        // Switching the home page off must suppress the notification entirely, not just change
        // where it leads.
        server.app.enableHome(false);
        assertTrue(push("activity", "home", "message", "News").isEmpty());
    }

    @Test
    public void aMessageWithoutAPageOpensItsScheme() throws Exception {
        // With no activity extra, the scheme URL is opened as an ACTION_VIEW intent.
        Intent scheme = opens(push("scheme", "https://survey-api.example/page/help", "message", "Help").get(0));
        assertEquals(Intent.ACTION_VIEW, scheme.getAction());
        assertEquals("https://survey-api.example/page/help", scheme.getDataString());
    }

    @Test
    public void sendErrorsAndDeletedMessagesPostNothing() throws Exception {
        // Send errors and deletions must post nothing even with a valid page extra, and the wake
        // lock must still be released afterward.
        assertTrue(push("message_type", GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR, "activity", "survey").isEmpty());
        assertTrue(push("message_type", GoogleCloudMessaging.MESSAGE_TYPE_DELETED, "activity", "survey").isEmpty());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
