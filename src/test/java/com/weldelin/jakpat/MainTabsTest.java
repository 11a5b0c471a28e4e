package com.weldelin.jakpat;

import static com.weldelin.jakpat.support.Screens.idle;
import static com.weldelin.jakpat.support.Screens.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.weldelin.jakpat.dialogs.RegisterDialogFragment;
import com.weldelin.jakpat.support.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @Rule
    public ServerRule server = new ServerRule();

    private static int icon(MainActivity main, int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int tab(MainActivity main) {
        return ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem();
    }

    @Test
    public void theTabButtonsSwitchPagesAndIcons() throws Exception {
        MainActivity main = server.openMain();
        assertEquals(MainActivity.MY_PAGE, tab(main));
        assertEquals(R.drawable.my_page_click, icon(main, R.id.iv_my_page));

        int[][] tabs = {{R.id.iv_home, MainActivity.HOME, R.drawable.home, R.drawable.home_click},
                {R.id.iv_survey, MainActivity.SURVEY, R.drawable.survey, R.drawable.survey_click},
                {R.id.iv_redeem, MainActivity.REDEEM, R.drawable.redeem, R.drawable.redeem_click},
                {R.id.iv_setting, MainActivity.SETTING, R.drawable.settings, R.drawable.settings_click},
                {R.id.iv_my_page, MainActivity.MY_PAGE, R.drawable.my_page, R.drawable.my_page_click}};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i][0]).performClick();
            idle();
            assertEquals(tabs[i][1], tab(main));
            assertEquals(tabs[i][3], icon(main, tabs[i][0]));
            int[] left = tabs[(i + tabs.length - 1) % tabs.length];
            assertEquals(left[2], icon(main, left[0]));
        }
    }

    @Test
    public void backGoesToMyPageThenASecondBackCloses() throws Exception {
        MainActivity main = server.openMain();
        main.findViewById(R.id.iv_survey).performClick();
        main.onBackPressed();
        assertEquals(MainActivity.MY_PAGE, tab(main));

        main.onBackPressed();
        assertEquals(main.getString(R.string.double_back_needed), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void lockedButtonsIgnoreBackAndKeys() throws Exception {
        MainActivity main = server.openMain();
        main.findViewById(R.id.iv_survey).performClick();
        server.app.setDisableButton(true);

        main.onBackPressed();
        assertEquals(MainActivity.SURVEY, tab(main));
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void theRegisterPopUpShowsOnceAfterAFirstSignUp() throws Exception {
        server.signIn("tester", 60);
        Intent intent = new Intent(server.app, MainActivity.class).putExtra(MainActivity.KEY_REGISTER, true);
        MainActivity main = launch(MainActivity.class, intent);

        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(RegisterDialogFragment.class.getSimpleName()));
        assertFalse(main.getIntent().getBooleanExtra(MainActivity.KEY_REGISTER, true));
    }
}
