/*
 * Stand-in for the YouTube player library (the device's YouTube app plays videos): the intent
 * that asks that app to play a video.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeStandalonePlayer {

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId,
            int timeMillis, boolean autoplay, boolean lightboxMode) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId))
                .putExtra("start_time_millis", timeMillis)
                .putExtra("autoplay", autoplay);
    }
}
