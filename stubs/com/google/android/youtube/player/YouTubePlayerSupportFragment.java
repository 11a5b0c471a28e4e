/*
 * Stand-in for the YouTube player library's YouTubePlayerSupportFragment (a device's player). Its
 * player loads the cued video, plays it for PLAY_MILLIS as a video of that length would, and
 * reports its end; a blank developer key fails to start.
 */
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    public static final long PLAY_MILLIS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String developerKey;
    private YouTubePlayer.OnInitializedListener initializedListener;

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        this.developerKey = developerKey;
        this.initializedListener = listener;
        if (isResumed())
            startPlayer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout surface = new FrameLayout(inflater.getContext());
        surface.setBackgroundColor(Color.BLACK);
        return surface;
    }

    @Override
    public void onResume() {
        super.onResume();
        startPlayer();
    }

    @Override
    public void onPause() {
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    private void startPlayer() {
        if (initializedListener == null)
            return;
        YouTubePlayer.OnInitializedListener listener = initializedListener;
        initializedListener = null;
        if (TextUtils.isEmpty(developerKey))
            listener.onInitializationFailure(this, YouTubeInitializationResult.INVALID_DEVELOPER_KEY);
        else
            listener.onInitializationSuccess(this, new Player(), false);
    }

    private class Player implements YouTubePlayer {
        private PlaybackEventListener playback;
        private PlayerStateChangeListener state;
        private String video;

        @Override
        public void setFullscreen(boolean fullscreen) {
            // The stand-in's surface always fills its container.
        }

        @Override
        public void setPlayerStyle(PlayerStyle style) {
            // The stand-in shows no controls in any style.
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playback = listener;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            state = listener;
        }

        @Override
        public void cueVideo(final String videoId) {
            video = videoId;
            state.onLoading();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    state.onLoaded(videoId);
                }
            });
        }

        @Override
        public void play() {
            if (video == null)
                return;
            state.onVideoStarted();
            if (playback != null)
                playback.onPlaying();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (playback != null)
                        playback.onStopped();
                    state.onVideoEnded();
                }
            }, PLAY_MILLIS);
        }
    }
}
