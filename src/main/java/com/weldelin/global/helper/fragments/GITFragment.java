/*
 * Base fragment that inflates a layout chosen by the subclass, wraps it in an AQuery helper, and
 * keeps lifecycle flags so subclasses can tell whether their view exists, whether state was saved,
 * and whether they are being recreated. Subclasses supply the layout, build their UI in
 * afterViews, and declare setDataMessage for incoming data. An analytics screen name is sent when
 * the fragment is marked current, either at attach time or later through setCurrent. Every
 * lifecycle callback logs with the concrete class name as its tag.
 */
package com.weldelin.global.helper.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.weldelin.global.helper.activities.GITActivity;
import com.weldelin.global.helper.app.GITApplication;

@SuppressWarnings("unused")
public abstract class GITFragment extends Fragment {

    /**
     * True between onViewCreated and onDestroyView, so callers can check it before touching the
     * view.
     */
    private boolean isViewAvailable;
    /**
     * Set in onSaveInstanceState and cleared in onResume, so it is true only while the fragment
     * sits in a saved, not yet resumed state.
     */
    private boolean isSavedState;
    /**
     * True when onCreate received a saved bundle, meaning the fragment is being recreated; cleared
     * once it resumes.
     */
    private boolean isLoadedState;
    /**
     * Marks this fragment as the one on screen, which decides when the analytics screen name is
     * sent.
     */
    private boolean isCurrent;
    protected AQuery query;
    protected GITApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        log("onCreate");
        if (savedInstanceState != null) {
            isLoadedState = true;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,@Nullable
            ViewGroup container,@Nullable
            Bundle savedInstanceState) {
        log("onCreateView");

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutResources(), container, false);
        query = new AQuery(getActivity(), view);

        return view;
    }

    @Override
    public void onResume() {
        log("onResume");
        super.onResume();
        isLoadedState = false;
        isSavedState = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        log("onSaveInstanceState");
        isSavedState = true;
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        log("onDestroyView");
        isViewAvailable = false;
        super.onDestroyView();
        // Releases the AQuery helper's hold on the destroyed view.
        if (query != null) {
            query.clear();
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // afterViews runs only after the view exists and its saved widget state has been restored,
        // so values the subclass sets are not overwritten by restoration.
        afterViews();
        log("onViewStateRestored");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewAvailable = true;
        log("onViewCreated");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Cached before the isCurrent check because logScreen dereferences app.
        app = (GITApplication) activity.getApplication();
        if (isCurrent()) {
            logScreen();
        }
        log("onAttach");

    }

    @Override
    public void onDetach() {
        super.onDetach();
        log("onDetach");
    }

    @Override
    public void onStart() {
        super.onStart();
        log("onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        log("onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log("onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        log("onPause");
    }

    public boolean isViewAvailable() {
        log("isViewAvailable " + isViewAvailable);
        return isViewAvailable;
    }

    protected boolean isSavedState() {
        FragmentActivity activity = getActivity();
        // True if either this fragment or a hosting GITActivity reports saved state; with any
        // other host only the fragment's own flag counts.
        return activity instanceof GITActivity ? ((GITActivity) activity).isSavedState() ||
                isSavedState : isSavedState;
    }

    protected boolean isLoadedState() {
        FragmentActivity activity = getActivity();
        return activity instanceof GITActivity ? ((GITActivity) activity).isLoadedState() ||
                isLoadedState : isLoadedState;
    }

    public void setCurrent(boolean isCurrent) {
        this.isCurrent = isCurrent;
        // Before onAttach app is null, so logging waits; onAttach then logs if the fragment was
        // already marked current.
        if (isCurrent && app != null) {
            logScreen();
        }
    }

    private void logScreen() {
        // The screen name is the fully qualified name of the concrete subclass.
        app.getAnalyticsTracker().setScreenName(this.getClass().getName());
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    private void log(String s) {
        Log.d(getClass().getSimpleName(), this + ", " + s);
    }

    public abstract void afterViews();

    public abstract int getLayoutResources();

    public abstract void setDataMessage(Bundle data);

    @SuppressWarnings("unused")
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(boolean success, Bundle bundleDataFromFragment);
    }
}
