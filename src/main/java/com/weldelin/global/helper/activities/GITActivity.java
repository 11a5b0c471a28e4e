package com.weldelin.global.helper.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.weldelin.global.helper.app.GITApplication;

public abstract class GITActivity extends FragmentActivity {
    protected GITApplication app;
    protected AQuery query;

    /**
     * True between onSaveInstanceState and the next onPostResume. Fragment transactions committed
     * in that window throw IllegalStateException, so callers can check isSavedState() first.
     */
    private boolean isLoadedState;
    private boolean isSavedState;

    public abstract void afterViews();

    public abstract int getLayoutResources();

    @Override
    protected void onCreate(Bundle savedStateInstance) {
        if (savedStateInstance != null) {
            isLoadedState = true;
        } else {
            isLoadedState = false;
        }

        isSavedState = false;
        super.onCreate(savedStateInstance);
        setContentView(getLayoutResources());

        app = (GITApplication) getApplication();
        query = new AQuery(this);
        // Runs after setContentView and after app and query are assigned, so subclasses can look
        // up views and use both fields here.
        afterViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        app.getAnalyticsTracker().setScreenName(this.getClass().getName());
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Both flags reset once the activity is fully resumed. isLoadedState is therefore true
        // only from a restored onCreate until the first onPostResume.
        isLoadedState = false;
        isSavedState = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        isSavedState = true;
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (query != null) query.clear();

        // The AQuery cache is cleared only when the task's root activity is destroyed, not when
        // each inner screen closes.
        if (this.isTaskRoot()) {
            AQUtility.cleanCacheAsync(this);
        }
    }

    public boolean isSavedState() {
        return isSavedState;
    }

    public boolean isLoadedState() {
        return isLoadedState;
    }
}
