/*
 * Stand-in for Google Analytics' Tracker (an analytics service): it logs the screen name.
 */
package com.google.android.gms.analytics;

import android.util.Log;

public class Tracker {

    public void setScreenName(String screenName) {
        Log.d("Tracker", "screen " + screenName);
    }
}
