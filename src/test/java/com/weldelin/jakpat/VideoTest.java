/*
 * Drives the video screen with the video id it is launched with. Playing to the end closes it with
 * RESULT_OK, a first back press only shows a toast, and an empty id makes it close at once with
 * its own toast.
 */
package com.weldelin.jakpat;

import static com.weldelin.jakpat.support.Screens.launch;
import static com.weldelin.jakpat.support.Screens.passTime;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.weldelin.jakpat.support.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * launch sets the activity up through resume and idles the main looper, so anything the
     * activity posts while starting has run by the time it returns.
     */
    private YoutubeActivity play(String video) {
        return launch(YoutubeActivity.class, new Intent(server.app, YoutubeActivity.class).putExtra(YoutubeActivity.KEY_VIDEO, video));
    }

    @Test
    public void theCuedVideoPlaysAndItsEndReturnsOk() {
        YoutubeActivity player = play("jakpatVid01");
        assertFalse(player.isFinishing());

        // Runs the main looper for the player's play time; the cast is needed because passTime
        // takes an int. Once that time has passed, the screen is expected to have finished by
        // itself.
        passTime((int) YouTubePlayerSupportFragment.PLAY_MILLIS);
        assertTrue(player.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
    }

    @Test
    public void theFirstBackOnlyAsksToWatch() {
        YoutubeActivity player = play("jakpatVid01");
        // The back press does not close the screen; it only shows the mohon_tonton_dahulu toast
        // checked below.
        player.onBackPressed();

        assertFalse(player.isFinishing());
        assertEquals(player.getString(R.string.mohon_tonton_dahulu), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noVideoShowsItsToastAndCloses() {
        // With an empty id, the screen finishes during launch, because launch idles the looper
        // before it returns.
        YoutubeActivity player = play("");
        assertTrue(player.isFinishing());
        assertEquals(player.getString(R.string.empty_video), ShadowToast.getTextOfLatestToast());
    }
}
