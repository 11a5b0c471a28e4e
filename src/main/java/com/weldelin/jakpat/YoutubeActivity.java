/*
 * Plays one video whose id arrives in the KEY_VIDEO extra, inside a YouTubePlayerSupportFragment
 * that calls back into this activity. After a successful initialization the video is cued
 * chromeless and full screen, onLoaded starts it, and onVideoEnded returns RESULT_OK. An empty id,
 * a player error or an unrecoverable initialization failure shows a toast and finishes. A
 * recoverable failure shows the library's error dialog, and its result triggers a fresh
 * initialize.
 */
package com.weldelin.jakpat;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.weldelin.global.helper.activities.GITActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

public class YoutubeActivity extends GITActivity implements YouTubePlayer.OnInitializedListener,
        YouTubePlayer.PlaybackEventListener, YouTubePlayer.PlayerStateChangeListener {

    public static final String KEY_VIDEO = "key-video";

    /**
     * Request code for the recovery dialog; onActivityResult matches on it.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 26;
    private static final int BACK_DELAY = 2000;

    private YouTubePlayerSupportFragment playerFragment;
    private YouTubePlayer player;
    private Dialog errorDialog;
    private String video;
    public static final String TAG = YoutubeActivity.class.getSimpleName();
    /**
     * Time in ms of the last back press that showed the warning; starts at 0.
     */
    long lastBack;

    @Override
    public int getLayoutResources() {
        return R.layout.activity_youtube;
    }

    @Override
    public void afterViews() {
        video = getIntent().getStringExtra(KEY_VIDEO);
        if (TextUtils.isEmpty(video)) {
            onError();
        } else {
            playerFragment = new YouTubePlayerSupportFragment();
            playerFragment.initialize(getString(R.string.google_android_key), this);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.rl_youtube_container, playerFragment, "Youtube").commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dropping errorDialog before re-initializing means a later pause finishes the activity
        // again.
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
            errorDialog = null;
            playerFragment.initialize(getString(R.string.google_android_key), this);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        player = youTubePlayer;
        // Setup runs only on a fresh initialization; a restored player keeps its previous state.
        if (!wasRestored) {
            Log.i(TAG, "" + video);
            player.setFullscreen(true);
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
            player.setPlaybackEventListener(this);
            player.setPlayerStateChangeListener(this);
            // cueVideo loads without playing; playback starts in onLoaded.
            player.cueVideo(video);
        }
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
        // The recovery dialog's screen pauses this one and answers in onActivityResult.
        if (errorDialog == null)
            finish();
    }

    @Override
    public void onBackPressed() {
        // Needs two presses within BACK_DELAY ms: lastBack starts at 0, so the first press only
        // warns. A press at 11500 ms after one at 10000 ms (1500 ≤ 2000) goes back, while one at
        // 13000 ms warns again.
        if (System.currentTimeMillis() - lastBack > BACK_DELAY) {
            Toast.makeText(this, R.string.mohon_tonton_dahulu, Toast.LENGTH_LONG).show();
            lastBack = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    private void onError() {
        Toast.makeText(this, R.string.empty_video, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        if (errorReason.isUserRecoverableError()) {
            // Avoids stacking a second dialog while one is showing.
            if (errorDialog == null || !errorDialog.isShowing()) {
                errorDialog = errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST);
                errorDialog.show();
            }
        } else {
            onError();
        }
    }

    @Override
    public void onPlaying() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onBuffering(boolean isBuffering) {

    }

    @Override
    public void onSeekTo(int newPositionMillis) {
        Log.i(TAG, "seek to " + newPositionMillis);
    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onLoaded(String videoId) {
        Log.i(TAG, "on loaded " + videoId);
        player.play();
    }

    @Override
    public void onAdStarted() {

    }

    @Override
    public void onVideoStarted() {
        Log.i(TAG, "start play");
    }

    @Override
    public void onVideoEnded() {
        Log.i(TAG, "end play");
        // RESULT_OK is set only here, so the other exits leave the activity's default canceled
        // result.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onError(YouTubePlayer.ErrorReason errorReason) {
        Log.i(TAG, "" + errorReason);
        onError();
    }
}
