/*
 * Base for classes that fetch data for a request code and report the result through a response
 * listener.
 */
package com.weldelin.global.helper.network;

import com.weldelin.global.helper.app.GITApplication;

@SuppressWarnings("Unused")
public abstract class DataLoader {

    protected GITApplication app;

    protected DataLoader(GITApplication application) {
        this.app = application;
    }

    public abstract void loadData(int reqCode, GITResponseHandler.ResponseListener listener);
}
