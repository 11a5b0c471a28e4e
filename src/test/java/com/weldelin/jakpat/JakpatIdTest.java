package com.weldelin.jakpat;

import static com.weldelin.jakpat.support.Screens.idle;
import static com.weldelin.jakpat.support.Screens.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weldelin.jakpat.support.ServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JakpatIdTest {

    @Rule
    public ServerRule server = new ServerRule();
    private FragmentActivity screen;
    private EditText field;

    @Before
    public void open() throws Exception {
        server.signIn("tester", 60);
        screen = launch(FragmentActivity.class, new Intent(server.app, FragmentActivity.class)
                .putExtra(FragmentActivity.KEY_MODE, FragmentActivity.MODE_CREATE_ID));
        field = (EditText) screen.findViewById(R.id.et_jakpat_id);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void check(String id) throws Exception {
        field.setText(id);
        screen.findViewById(R.id.btn_check).performClick();
        idle();
    }

    @Test
    public void aFreeIdIsCheckedSavedThenShared() throws Exception {
        check("tester_id");
        ServerRule.waitUntil(() -> text(R.id.btn_check).equals(screen.getString(R.string.save)));
        screen.findViewById(R.id.btn_check).performClick();
        ServerRule.waitUntil(() -> screen.findViewById(R.id.btn_check).getVisibility() == View.GONE);

        assertEquals("tester_id", server.app.getLoginSession().getJakpatId());
        assertEquals("https://survey-api.example/r/tester_id", server.app.getLoginSession().getLink());
        assertTrue(field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        screen.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(screen.getString(R.string.share_message, "tester_id", "https://survey-api.example/r/tester_id"),
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aTakenIdOrOneStartingWithTheAppsNameIsRefused() throws Exception {
        server.otherMember("budi", "budi_id", "8111111111");
        check("budi_id");
        ServerRule.waitUntil(() -> text(R.id.tv_desc_create_jakpat_id).equals("This Jakpat ID is taken"));

        check("JakpatFan");
        assertEquals(screen.getString(R.string.jakpat_id_contain_jakpat), field.getError().toString());
    }

    @Test
    public void editingAfterACheckAsksForANewCheck() throws Exception {
        check("tester_id");
        ServerRule.waitUntil(() -> text(R.id.btn_check).equals(screen.getString(R.string.save)));

        field.setText("tester_id2");
        assertEquals(screen.getString(R.string.check), ((Button) screen.findViewById(R.id.btn_check)).getText().toString());
    }
}
