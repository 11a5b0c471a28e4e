/*
 * Collects error text in one static LogEntity and uploads it through one static LogSender. Both
 * are created lazily by the string appendLog, with the app token captured when the entity is first
 * made. The response listener empties the buffer on success and on error alike, so text is dropped
 * after a failed upload as well. Each method catches its own exceptions rather than passing them
 * to callers.
 */
package com.weldelin.jakpat.factories;

import android.text.TextUtils;

import com.weldelin.global.helper.app.GITApplication;
import com.weldelin.global.helper.network.GITResponseHandler;
import com.weldelin.jakpat.network.entities.LogEntity;
import com.weldelin.jakpat.network.senders.LogSender;

public class Logger {
    private static LogSender sender;
    private static LogEntity entity;
    private static final int LOG_CODE = 50;

    private static final GITResponseHandler.ResponseListener LISTENER = new GITResponseHandler.ResponseListener() {
        @Override
        public void onSuccess(int reqCode, Object data) {
            entity.setLog("");
        }

        @Override
        public void onError(int reqCode, String cause) {
            entity.setLog("");
        }
    };

    public static void appendLog(GITApplication app, Exception e) {
        try {
            // Flushes anything already buffered before adding this error, then sends again right
            // after appending it.
            sendLog();
            String errorMsg = "ANDROID LOG!!!\n";
            errorMsg += "version code = " + app.getVersionCode() + "\n";
            errorMsg += "error cause = " + e.getMessage() + "\n";
            for (StackTraceElement trace : e.getStackTrace()) {
                errorMsg += trace + "\n";
            }

            appendLog(app, errorMsg);
            sendLog();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public static void appendLog(GITApplication app, String log) {
        try {
            if (sender == null) {
                sender = new LogSender(app);
            }
            if (entity == null) {
                entity = new LogEntity();
                entity.setToken(app.getToken());
            }
            entity.appendLog(log);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public static void sendLog() {
        try {
            // Skips the send until appendLog has created both objects and the buffer holds text.
            if (entity != null && sender != null && !TextUtils.isEmpty(entity.getLog())) {
                sender.send(LOG_CODE, entity, LISTENER);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
