/*
 * Stand-in for the Facebook SDK's AppEventsLogger (sign-in service's analytics): it does nothing.
 */
package com.facebook;

import android.content.Context;

public class AppEventsLogger {
    public static void activateApp(Context context, String applicationId) {
    }
}
