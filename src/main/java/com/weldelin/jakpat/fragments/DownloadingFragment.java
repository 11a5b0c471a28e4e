/*
 * Shows download progress for one target page and tells the hosting activity when every download
 * has finished. onAttach obtains a DownloadingController from the app with this fragment as its
 * progress listener, onResume starts it and requests the page, and progressStatus reacts to its
 * FAILED or SUCCESS reports. Completion is reported only while the fragment is current, so
 * setCurrent repeats the check when the fragment becomes current. A failed download shows a retry
 * dialog when current and retries silently otherwise.
 */
package com.weldelin.jakpat.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.weldelin.global.helper.fragments.GITFragment;
import com.weldelin.jakpat.MainActivity;
import com.weldelin.jakpat.R;
import com.weldelin.jakpat.controller.ui.Controller;
import com.weldelin.jakpat.controller.ui.DownloadingController;
import com.weldelin.jakpat.factories.DialogFactory;
import com.weldelin.jakpat.factories.Logger;

public class DownloadingFragment extends GITFragment implements Controller.ProgressListener, DialogInterface.OnClickListener {

    private static final String KEY_TARGET_PAGE = "target_page";

    int targetPage;
    OnFragmentInteractionListener listener;
    DownloadingController controller;

    /**
     * Passes the target page through fragment arguments, which survive re-creation; afterViews
     * reads it back.
     */
    public static DownloadingFragment getInstance(int targetPage){
        DownloadingFragment fragment = new DownloadingFragment();
        Bundle arg = new Bundle();
        arg.putInt(KEY_TARGET_PAGE, targetPage);
        fragment.setArguments(arg);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The controller comes from the app rather than being created here; onClick fetches one
        // again with a null listener to clear it.
        controller = app.getDownloadingController(activity, this);

        try{
            listener = (OnFragmentInteractionListener) activity;

        } catch (ClassCastException e) {
            // Rethrown with the activity named, so a host missing the interface fails at attach
            // time.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public int getLayoutResources() {
        return R.layout.fragment_downloading;
    }

    @Override
    public void afterViews() {
        try{
            if(getArguments() != null){
                // targetPage defaults to MY_PAGE when no argument was given.
                targetPage = getArguments().getInt(KEY_TARGET_PAGE, MainActivity.MY_PAGE);
            }else{
                targetPage = MainActivity.MY_PAGE;
            }
        }catch (Exception e){
            Logger.appendLog(app, e);
        }
    }

    @Override
    public void onResume() {
        try{
            super.onResume();
            // Runs on every resume, so the page download is requested again each time the fragment
            // comes back.
            controller.start();
            controller.downloadPage(targetPage);

        }catch (Exception e){
            Logger.appendLog(app, e);
        }
    }

    @Override
    public void setCurrent(boolean current) {
        super.setCurrent(current);
        // Covers downloads that finished while this fragment was not current, when
        // onDownloadComplete returned without notifying.
        if(current && isFinishDownloading()){
            onDownloadComplete();
        }
    }

    @Override
    public void setDataMessage(Bundle data) {

    }

    public void onDownloadComplete() {
        if (listener != null) {
            // Progress and completion are applied only while attached and current; otherwise the
            // call does nothing until setCurrent or a later SUCCESS calls it again.
            if (isCurrent()) {
                query.id(R.id.bar_downloading).getProgressBar().setProgress(controller.getProgress());

                if (isFinishDownloading()) {
                    controller.finishDownloadPage(targetPage);
                    // finishDownloadPage runs before the activity is told, with true and no data.
                    listener.onFragmentInteraction(true, null);
                }
            }
        }
    }

    public boolean isFinishDownloading(){
        return controller == null ? false : controller.isFinishAllDownload();
    }

    @Override
    public void progressStatus(int progress, String message) {
        try{
            switch (progress){
                // download failed
                case Controller.FAILED:
                    if(isCurrent()){
                        AlertDialog dialog = DialogFactory.createDialog(getActivity(), DialogFactory.NOT_CONNECTED_DIALOG, this);
                        dialog.show();
                        // The type is stored on the positive button after show(), when the buttons
                        // exist, because onClick reads it back to know which dialog was clicked.
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTag(DialogFactory.NOT_CONNECTED_DIALOG);

                    }else{
                        controller.retry();
                    }
                    break;
                // download succeeded
                case Controller.SUCCESS:
                    onDownloadComplete();
                    break;
            }
        }catch (Exception e){
            Logger.appendLog(app, e);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try{
            // Unboxes the Integer tag set in progressStatus.
            int type = (int) ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).getTag();

            switch (which){
                case DialogInterface.BUTTON_POSITIVE :
                    if(type == DialogFactory.NOT_CONNECTED_DIALOG){
                        controller.retry();
                    }
                    break;

                case DialogInterface.BUTTON_NEGATIVE :
                    if(type == DialogFactory.NOT_CONNECTED_DIALOG){
                        // Cancel clears the downloading controller and closes the activity instead
                        // of retrying.
                        app.getDownloadingController(getActivity(), null).clear();

                        getActivity().finish();
                    }
                    break;
            }

        }catch (Exception e){
            Logger.appendLog(app, e);
        }
    }
}
