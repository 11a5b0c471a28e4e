package com.weldelin.jakpat;

import static com.weldelin.jakpat.support.Screens.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import com.weldelin.jakpat.support.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingTest {

    @Rule
    public ServerRule server = new ServerRule();

    private FragmentActivity open() {
        return launch(FragmentActivity.class, new Intent(server.app, FragmentActivity.class)
                .putExtra(FragmentActivity.KEY_MODE, FragmentActivity.MODE_SETTING));
    }

    private static boolean checked(FragmentActivity screen, int box) {
        return ((CheckBox) screen.findViewById(box)).isChecked();
    }

    @Test
    public void rowsToggleTheirSettingsAndAllFollowsTheSix() {
        FragmentActivity screen = open();
        assertTrue(checked(screen, R.id.cb_active_all));

        screen.findViewById(R.id.ll_sound).performClick();
        screen.findViewById(R.id.ll_home).performClick();
        assertFalse(server.app.isSoundEnabled() || server.app.isHomeEnabled());
        assertFalse(checked(screen, R.id.cb_active_all));

        screen.findViewById(R.id.ll_all).performClick();
        assertTrue(server.app.isSoundEnabled() && server.app.isHomeEnabled() && checked(screen, R.id.cb_sound));

        screen.findViewById(R.id.ll_redeem).performClick();
        screen.findViewById(R.id.ll_vibrate).performClick();
        FragmentActivity again = open();
        int[] boxes = {R.id.cb_vibrate, R.id.cb_sound, R.id.cb_home, R.id.cb_my_page, R.id.cb_redeem, R.id.cb_stuff, R.id.cb_active_all};
        boolean[] expected = {false, true, true, true, false, true, false};
        for (int i = 0; i < boxes.length; i++)
            assertEquals(expected[i], checked(again, boxes[i]));
    }
}
