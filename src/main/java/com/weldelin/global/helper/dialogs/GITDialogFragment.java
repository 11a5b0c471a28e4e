package com.weldelin.global.helper.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.weldelin.global.helper.app.GITApplication;

/**
 * DialogFragment counterpart of GITFragment: the layout comes from getLayoutResource(), and
 * afterViews() runs once the dialog and its views exist, with query and app ready.
 */
public abstract class GITDialogFragment extends DialogFragment {

    protected AQuery query;
    protected GITApplication app;
    private boolean isViewAvailable;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        app = (GITApplication) activity.getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResource(), container, false);
        query = new AQuery(getActivity(), view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewAvailable = true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The base class puts the view into the dialog here, so both exist afterwards.
        super.onActivityCreated(savedInstanceState);
        afterViews();
    }

    @Override
    public void onDestroyView() {
        isViewAvailable = false;
        super.onDestroyView();
        if (query != null) {
            query.clear();
        }
    }

    public boolean isViewAvailable() {
        return isViewAvailable;
    }

    public abstract int getLayoutResource();

    public abstract void afterViews();
}
