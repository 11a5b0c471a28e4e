/*
 * Stand-in for the Facebook SDK's UiLifecycleHelper (sign-in service): it passes session changes
 * to the screen's callback and completes the share dialog it tracks. It keeps no other state, so
 * most lifecycle calls have nothing to do.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

    private final Session.StatusCallback callback;
    private FacebookDialog.PendingCall pendingCall;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.callback = callback;
        Session.keepFor(activity.getApplication(), callback);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        Session.forget(callback);
    }

    public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
        this.pendingCall = pendingCall;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback dialogCallback) {
        if (pendingCall == null || pendingCall.getRequestCode() != requestCode)
            return;
        Bundle extras = data == null ? new Bundle() : data.getExtras();
        if (resultCode == Activity.RESULT_OK)
            dialogCallback.onComplete(pendingCall, extras);
        else
            dialogCallback.onError(pendingCall, new FacebookOperationCanceledException("share cancelled"), extras);
        pendingCall = null;
    }
}
