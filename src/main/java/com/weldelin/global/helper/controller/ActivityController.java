/*
 * Abstract lifecycle contract of create, start and stop, plus shared status codes and a listener
 * that receives an int status with a message.
 */
package com.weldelin.global.helper.controller;

public abstract class ActivityController {

    public final static int SUCCESS = 0;
    public final static int FAILED = -1;
    public final static int START = 1;
    public final static int PROGRESS = 2;
    public final static String NOT_CONNECTED = "not-connected";

    public abstract void onCreate();

    public abstract void onStart();

    public abstract void onStop();

    public interface ProgressListener {
        void progressStatus(int status, String message);
    }
}
