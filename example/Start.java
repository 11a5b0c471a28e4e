/*
 * Drives the app under Robolectric from a plain main method: main runs the launch test through
 * JUnit and turns its outcome into the exit status. launch prepares the application's permissions
 * and device id and sets up SplashActivity. It then keeps draining the main looper and following
 * each in-app activity start until no new one arrives for QUIET_MILLIS. describe names the last
 * screen reached, adding its current page when there is one.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.weldelin.global.helper.fragments.GITFragment;
import com.weldelin.jakpat.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric plays the Android host. It grants the manifest's permissions as an
 * installer does for the app's target SDK, gives the device the Android ID a real one has, launches SplashActivity as the launcher does, starts
 * each activity the app asks for, and prints the screen where the app comes to rest.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * The loop ends only after 3000 ms pass with no new activity started in the app's package;
     * each such start restarts the window.
     */
    private static final long QUIET_MILLIS = 3000;

    public static void main(String[] args) {
        // Running through JUnitCore applies the @RunWith runner, so the Robolectric environment
        // exists before launch runs.
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures())
            System.out.println(failure.getTrace());
        // Exit status is 0 only when every test passed, otherwise 1 after the traces have been
        // printed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permissions the manifest requests are granted on the application's shadow before any
        // activity starts, so the app's permission checks find them granted.
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");

        // setup takes the activity through its startup lifecycle, so any start it asks for during
        // creation is already queued.
        Activity top = Robolectric.buildActivity(SplashActivity.class).setup().get();
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < QUIET_MILLIS) {
            // Runs the work queued on the main thread, such as posted runnables and handler
            // messages, so the activity starts they trigger get recorded.
            shadowOf(Looper.getMainLooper()).idle();
            // Each call removes the intent it returns, so every start is handled once.
            Intent next = shadowOf(app).getNextStartedActivity();
            // Intents with no explicit component, or for another package, are dropped here and do
            // not restart the quiet window.
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                // A class name that cannot be loaded, or is not an Activity, throws and fails the
                // test.
                Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // The intent is passed on so the new screen sees its extras; the new activity
                // becomes top, and earlier ones are not finished.
                top = Robolectric.buildActivity(screen, next).setup().get();
                quietSince = System.currentTimeMillis();
            } else {
                // Gives background threads time to post their results; with 50 ms pauses, roughly
                // 60 empty polls end the loop.
                Thread.sleep(50);
            }
        }
        System.out.println("The app rests on " + describe(top));
    }

    private static String describe(Activity activity) {
        String screen = activity.getClass().getSimpleName();
        if (activity instanceof FragmentActivity) {
            // The first GITFragment reporting isCurrent is used, and any later ones are ignored.
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments())
                if (fragment instanceof GITFragment && ((GITFragment) fragment).isCurrent())
                    return screen + ", page " + fragment.getClass().getSimpleName();
        }
        // Activities without such a fragment are named by their class alone.
        return screen;
    }
}
