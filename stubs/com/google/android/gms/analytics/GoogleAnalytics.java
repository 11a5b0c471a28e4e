/*
 * Stand-in for Google Analytics (an analytics service, not rebuilt here): its trackers only log
 * the screens they are told about.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
