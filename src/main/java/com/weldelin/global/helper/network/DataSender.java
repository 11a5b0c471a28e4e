/*
 * Base for classes that send a typed message for a request code, report through a response
 * listener, and can resend; either call may throw JSONException.
 */
package com.weldelin.global.helper.network;

import com.weldelin.global.helper.app.GITApplication;

import org.json.JSONException;

public abstract class DataSender<T> {

    private static final String TAG = DataSender.class.getSimpleName();
    protected GITApplication app;

    public DataSender(GITApplication application) {
        this.app = application;
    }

    public abstract void resend() throws JSONException;

    public abstract void send(int reqCode, T message, GITResponseHandler.ResponseListener listener) throws
            JSONException;
}
