/*
 * Robolectric tests for entering a promo code from the settings screen. Each test starts in the
 * FragmentActivity reached from the settings promo row. It opens the promo dialog through enter,
 * then reads the outcome in one of three places: the points dialog nested inside the promo dialog,
 * the error set on the code field, or a toast or alert. The ServerRule field supplies the app and
 * a server that tests can take down and bring back, which drives the resend and no-send paths.
 */
package com.weldelin.jakpat;

import static com.weldelin.jakpat.support.Screens.alert;
import static com.weldelin.jakpat.support.Screens.waitForAlert;
import static com.weldelin.jakpat.support.Screens.idle;
import static com.weldelin.jakpat.support.Screens.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.weldelin.jakpat.dialogs.PointDialogFragment;
import com.weldelin.jakpat.dialogs.PromoDialogFragment;
import com.weldelin.jakpat.support.ServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PromoCodeTest {

    @Rule
    public ServerRule server = new ServerRule();
    /**
     * Set by openFromSettings before every test; enter and the share test click views on it.
     */
    private FragmentActivity screen;

    @Before
    public void openFromSettings() throws Exception {
        // Settings must be open and idle before the promo row is clicked, because that row belongs
        // to the settings view; follow then yields the activity the click started.
        MainActivity main = server.openMain();
        main.findViewById(R.id.iv_setting).performClick();
        idle();
        main.findViewById(R.id.tv_promo_code).performClick();
        screen = (FragmentActivity) follow();
    }

    /**
     * Idles after each click so the dialog exists when it is looked up and the submit has run. The
     * dialog is the child fragment tagged promo_code of the fragment in R.id.container, so a
     * change to that nesting breaks the lookup with a NullPointerException.
     */
    private PromoDialogFragment enter(String code) {
        screen.findViewById(R.id.iv_input_promo).performClick();
        idle();
        Fragment voucher = screen.getSupportFragmentManager().findFragmentById(R.id.container);
        PromoDialogFragment dialog = (PromoDialogFragment) voucher.getChildFragmentManager().findFragmentByTag("promo_code");
        ((EditText) dialog.getView().findViewById(R.id.et_promo_code)).setText(code);
        dialog.getView().findViewById(R.id.tv_positive_button).performClick();
        idle();
        return dialog;
    }

    private static String points(PromoDialogFragment dialog) throws Exception {
        // The points dialog is added only after the server answers, so the tag is polled before
        // the cast.
        ServerRule.waitUntil(() -> dialog.getChildFragmentManager().findFragmentByTag("VerificationDialogFragment") != null);
        PointDialogFragment points = (PointDialogFragment) dialog.getChildFragmentManager()
                .findFragmentByTag("VerificationDialogFragment");
        return ((TextView) points.getView().findViewById(R.id.tv_points)).getText().toString();
    }

    /**
     * Yields null when the field carries no error, so callers can compare directly against a
     * string resource.
     */
    private static String error(PromoDialogFragment dialog) {
        CharSequence error = ((EditText) dialog.getView().findViewById(R.id.et_promo_code)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void anIssuedCodeGivesItsPointsOnce() throws Exception {
        assertEquals("+ 100", points(enter("welcome100")));

        // This entry differs from the first only in letter case, yet the test expects the server
        // to treat it as the same code already used.
        enter("WELCOME100");
        ServerRule.waitUntil(() -> "This promo code has already been used".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anUnknownCodeMarksTheFieldAndAnEmptyOneIsNotSent() throws Exception {
        final PromoDialogFragment dialog = enter("NOSUCHCODE");
        ServerRule.waitUntil(() -> screen.getString(R.string.wrong_voucher_code).equals(error(dialog)));

        // With the server down, a blank code must still fail locally: the field gets the
        // empty-code error and no connection alert appears, showing nothing was sent.
        server.down();
        assertEquals(screen.getString(R.string.empty_voucher_code), error(enter("  ")));
        assertNull(alert());
    }

    @Test
    public void withoutTheServerTheConnectionDialogResends() throws Exception {
        server.down();
        PromoDialogFragment dialog = enter("WELCOME100");
        waitForAlert(R.string.dialog_connection_error_title);

        // The server is brought back before the alert's positive button is pressed, so the resend
        // reaches it and the same dialog then shows the points.
        server.up();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("+ 100", points(dialog));
    }

    @Test
    public void theShareButtonOpensTheAppsShareChooser() {
        screen.findViewById(R.id.iv_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
    }
}
