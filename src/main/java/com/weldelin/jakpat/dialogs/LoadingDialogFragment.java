/*
 * Shows a frameless loading dialog with a transparent background and a frame-animated owl image,
 * and passes cancellation on to whoever hosts it. onAttach chooses the CancelListener from the
 * host Activity, falling back to the parent fragment, and onCancel later calls it. afterViews
 * reads the animation from the image's background and starts it from a posted runnable, so it
 * starts after view setup has finished.
 */
package com.weldelin.jakpat.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.weldelin.global.helper.dialogs.GITDialogFragment;
import com.weldelin.jakpat.R;
import com.weldelin.jakpat.factories.Logger;

public class LoadingDialogFragment extends GITDialogFragment
{
    private AnimationDrawable animationDrawable;
    private CancelListener cancelListener;

    public LoadingDialogFragment()
    {
        setStyle(STYLE_NO_FRAME, R.style.AppDialogTheme);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog d = super.onCreateDialog(savedInstanceState);
        // A touch outside the dialog does not close it, but cancelable is left at its default
        // here, so Back can still cancel and reach onCancel.
        d.setCanceledOnTouchOutside(false);
        return d;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The Activity is checked first. If both the Activity and a parent fragment implement
        // CancelListener, only the Activity is notified.
        if(activity instanceof CancelListener) {
            cancelListener = (CancelListener)activity;
        } else {
            if(getParentFragment() instanceof CancelListener) {
                cancelListener = (CancelListener)getParentFragment();
            } else
                throw new RuntimeException("Activity or Parent Fragment that call this dialog must implement CancelListener");
        }
    }

    @Override
    public int getLayoutResource()
    {
        return R.layout.dialog_loading;
    }

    @Override
    public void afterViews()
    {
        try
        {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The cast requires the iv_owl background to be an AnimationDrawable. Otherwise the
            // exception is caught below and logged, and the animation is never started.
            animationDrawable  = (AnimationDrawable)query.id(R.id.iv_owl).getImageView().getBackground();
            query.id(R.id.iv_owl).getView().post(new Runnable()
            {
                @Override
                public void run()
                {
                    animationDrawable.start();
                }
            });
        }
        catch (Exception ex)
        {
            Logger.appendLog(app, ex);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
        // cancelListener was set in onAttach, which runs before the dialog can be cancelled.
        cancelListener.onCancel();
    }

    public interface CancelListener
    {
        public void onCancel();
    }
}
