package com.weldelin.jakpat.controller.ui;

import com.weldelin.global.helper.controller.ActivityController;

/**
 * Base of the screen controllers. Screens call start() on every resume; a controller reports to
 * its ProgressListener with ActivityController's status codes.
 */
public abstract class Controller extends ActivityController {

    protected ProgressListener listener;

    /**
     * Starts the controller's work. A start while that work is under way does not repeat it.
     * Controllers whose work each begins with a request of their screen have nothing to start.
     */
    public void start() {
    }

    @Override
    public void onCreate() {
        // Controllers are built ready to start; nothing is prepared beforehand.
    }

    @Override
    public void onStart() {
        start();
    }

    @Override
    public void onStop() {
        listener = null;
    }

    protected void publish(int status, String message) {
        if (listener != null) {
            listener.progressStatus(status, message);
        }
    }
}
