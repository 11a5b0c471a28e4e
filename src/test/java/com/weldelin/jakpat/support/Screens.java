package com.weldelin.jakpat.support;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.weldelin.global.helper.fragments.GITFragment;
import com.weldelin.jakpat.RegistrationActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Does the Android host's part for the tests: starts the activities the app asks for and finds what
 * is on screen.
 */
public class Screens {

    private static final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();

    public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /**
     * The child screen has finished: the parent gets its result and comes back to the front.
     */
    public static void returnTo(Activity parent, Activity child) {
        returnTo(parent, child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /**
     * The screen the parent started, its own or another app's, has ended with this result.
     */
    public static void returnTo(Activity parent, Intent started, int resultCode, Intent result) {
        shadowOf(parent).receiveResult(started, resultCode, result);
        screens.get(parent).pause().resume();
        idle();
    }

    /**
     * The person leaves the app for a while: the screen stops and saves its state.
     */
    public static void leave(Activity activity) {
        screens.get(activity).pause().saveInstanceState(new Bundle()).stop();
    }

    /**
     * The person comes back to the screen left before.
     */
    public static void comeBack(Activity activity) {
        screens.get(activity).restart().resume();
        idle();
    }

    /**
     * The device turns to landscape. Returns the screen shown then: the same one when it handles the
     * turn itself, else the one re-created in its place.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T turn(T activity) {
        ActivityController<T> controller = (ActivityController<T>) screens.remove(activity);
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        screens.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /**
     * Closes every screen the test opened, as leaving the app does.
     */
    public static void closeAll() {
        for (ActivityController<? extends Activity> screen : screens.values()) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // A screen that finished itself may be past these states already.
            }
        }
        screens.clear();
    }

    /**
     * Starts the activity the app asked for last, as the host would.
     */
    public static Activity follow() throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", next);
        return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The page the activity's pager shows.
     */
    public static GITFragment page(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof GITFragment && ((GITFragment) fragment).isCurrent())
                return (GITFragment) fragment;
        return null;
    }

    /**
     * A view of the page the activity shows.
     */
    public static View onPage(FragmentActivity activity, int id) {
        return page(activity).getView().findViewById(id);
    }

    public static void type(FragmentActivity activity, int id, String text) {
        ((EditText) onPage(activity, id)).setText(text);
    }

    public static void clickOnPage(FragmentActivity activity, int id) {
        onPage(activity, id).performClick();
        idle();
    }

    /**
     * Runs the main looper as the given time passes.
     */
    public static void passTime(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Moves the sign-up to a page as its pages do when they finish.
     */
    public static void moveTo(RegistrationActivity registration, int position) {
        Bundle data = new Bundle();
        data.putInt(RegistrationActivity.KEY_POSITION, position);
        registration.onFragmentInteraction(true, data);
        idle();
    }

    public static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Runs the app until it shows the alert with this title.
     */
    public static void waitForAlert(int title) throws Exception {
        String text = RuntimeEnvironment.getApplication().getString(title);
        ServerRule.waitUntil(() -> alert() != null && alert().isShowing() && text.equals(shadowOf(alert()).getTitle()));
    }
}
