/*
 * Stand-in for the Facebook SDK's WebDialog (sign-in service): the feed dialog posts at once,
 * without a network, and tells its listener the new post's id.
 */
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog {

    private static int posts;
    private final Session session;
    private final OnCompleteListener listener;

    private WebDialog(Session session, OnCompleteListener listener) {
        this.session = session;
        this.listener = listener;
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bundle values = new Bundle();
                values.putString("post_id", session.getAccessToken() + "_" + (++posts));
                listener.onComplete(values, null);
            }
        });
    }

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class FeedDialogBuilder {
        private final Session session;
        private OnCompleteListener listener;

        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            this.session = session;
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(session, listener);
        }
    }
}
