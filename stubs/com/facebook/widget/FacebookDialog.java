/*
 * Stand-in for the Facebook SDK's FacebookDialog (sign-in service): the native share dialog, which
 * only the Facebook app can show. It hands the post to that app and the answer comes back through
 * UiLifecycleHelper.onActivityResult.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class FacebookDialog {

    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static final int SHARE_REQUEST = 0xFACE;

    private final Activity activity;
    private final Intent share;

    private FacebookDialog(Activity activity, Intent share) {
        this.activity = activity;
        this.share = share;
    }

    /**
     * Ignores the requested features and only checks that the Facebook app is installed; the SDK
     * also checks that the installed app version supports each feature.
     */
    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        try {
            context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public PendingCall present() {
        activity.startActivityForResult(share, SHARE_REQUEST);
        return new PendingCall(SHARE_REQUEST);
    }

    public enum ShareDialogFeature {
        SHARE_DIALOG
    }

    public interface Callback {
        void onComplete(PendingCall pendingCall, Bundle data);

        void onError(PendingCall pendingCall, Exception error, Bundle data);
    }

    public static class PendingCall {
        private final int requestCode;

        PendingCall(int requestCode) {
            this.requestCode = requestCode;
        }

        public int getRequestCode() {
            return requestCode;
        }
    }

    public static class ShareDialogBuilder {
        private final Activity activity;
        private final Intent share = new Intent(Intent.ACTION_SEND).setPackage(FACEBOOK_PACKAGE).setType("text/plain");

        public ShareDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public ShareDialogBuilder setName(String name) {
            share.putExtra(Intent.EXTRA_SUBJECT, name);
            return this;
        }

        public ShareDialogBuilder setCaption(String caption) {
            share.putExtra("caption", caption);
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            share.putExtra("description", description);
            return this;
        }

        public ShareDialogBuilder setLink(String link) {
            share.putExtra(Intent.EXTRA_TEXT, link);
            return this;
        }

        public ShareDialogBuilder setPicture(String picture) {
            share.putExtra("picture", picture);
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog(activity, share);
        }
    }
}
