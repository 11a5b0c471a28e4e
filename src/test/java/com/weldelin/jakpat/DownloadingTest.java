package com.weldelin.jakpat;

import static com.weldelin.jakpat.support.Screens.alert;
import static com.weldelin.jakpat.support.Screens.waitForAlert;
import static com.weldelin.jakpat.support.Screens.follow;
import static com.weldelin.jakpat.support.Screens.idle;
import static com.weldelin.jakpat.support.Screens.launch;
import static com.weldelin.jakpat.support.Screens.moveTo;
import static com.weldelin.jakpat.support.Screens.onPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;

import com.weldelin.jakpat.dialogs.RegisterDialogFragment;
import com.weldelin.jakpat.support.ServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadingTest {

    @Rule
    public ServerRule server = new ServerRule();
    private RegistrationActivity registration;
    private File folder;

    @Before
    public void signUp() throws Exception {
        registration = launch(RegistrationActivity.class, null);
        server.signIn("tester", 60);
        folder = server.app.getDir(server.app.getString(R.string.dir), Context.MODE_PRIVATE);
    }

    private int progress() {
        return ((ProgressBar) onPage(registration, R.id.bar_downloading)).getProgress();
    }

    @Test
    public void assetsAndPagesAreSavedThenMainShowsTheRegisterPopUp() throws Exception {
        moveTo(registration, RegistrationActivity.DOWNLOADING_PAGE);
        ServerRule.waitUntil(registration::isFinishing);

        assertEquals(100, progress());
        assertTrue(new File(folder, "style.css").exists());
        assertEquals(1, server.app.getSessionManager().getAssetVersion());
        assertTrue(new String(Files.readAllBytes(new File(folder, "home.html").toPath())).contains("Hello tester"));
        for (String page : new String[] {"my_page", "survey", "redeem"})
            assertTrue(new File(folder, page + ".html").exists());
        MainActivity main = (MainActivity) follow();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(RegisterDialogFragment.class.getSimpleName()));
    }

    @Test
    public void withoutTheServerTheConnectionDialogRetriesOnceItIsUp() throws Exception {
        server.down();
        moveTo(registration, RegistrationActivity.DOWNLOADING_PAGE);
        waitForAlert(R.string.dialog_connection_error_title);
        assertEquals(0, progress());

        server.up();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerRule.waitUntil(registration::isFinishing);
        assertEquals(100, progress());
    }

    @Test
    public void theConnectionDialogsOtherButtonClosesTheApp() throws Exception {
        server.down();
        moveTo(registration, RegistrationActivity.DOWNLOADING_PAGE);
        waitForAlert(R.string.dialog_connection_error_title);

        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(registration.isFinishing());
        assertFalse(server.app.getDownloadingController(registration, null).isFinishAllDownload());
    }
}
