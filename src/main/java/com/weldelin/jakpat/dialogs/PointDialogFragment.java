/*
 * Shows a non-cancelable "+ N" points popup that closes itself DELAY ms after it is shown.
 * getInstance stores the count in the arguments, and afterViews writes it into tv_points. Both
 * show overloads ask for the delayed dismiss at once. If the view does not exist yet, a flag
 * defers that request, and afterViews schedules it once the views are built.
 */
package com.weldelin.jakpat.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.weldelin.global.helper.dialogs.GITDialogFragment;
import com.weldelin.jakpat.R;
import com.weldelin.jakpat.factories.Logger;

public class PointDialogFragment extends GITDialogFragment
{
    /**
     * The time in milliseconds between scheduling and the automatic dismiss.
     */
    public static final long DELAY = 1500;
    private static final String KEY_POINT = "point";

    /**
     * Set when show asks for the dismiss before the view exists. afterViews reads it and
     * delayDismiss clears it.
     */
    private boolean needToCallDelayDismiss;

    public PointDialogFragment()
    {
        setStyle(STYLE_NO_FRAME, R.style.AppDialogTheme);
        setCancelable(false);
    }

    public static PointDialogFragment getInstance(int points)
    {
        PointDialogFragment dialog = new PointDialogFragment();
        Bundle data = new Bundle();
        data.putInt(KEY_POINT, points);
        dialog.setArguments(data);
        return dialog;
    }

    @Override
    public int getLayoutResource()
    {
        return R.layout.dialog_point;
    }

    @Override
    public void afterViews()
    {
        try
        {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int points = getArguments().getInt(KEY_POINT);
            // For example, a points argument of 20 is shown as "+ 20".
            query.id(R.id.tv_points).text("+ " + points);
            if(needToCallDelayDismiss)
                delayDismiss();
        }
        catch (Exception ex)
        {
            Logger.appendLog(app, ex);
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag)
    {
        int i = super.show(transaction, tag);
        delayDismiss();
        return i;
    }

    @Override
    public void show(FragmentManager manager, String tag)
    {
        super.show(manager, tag);
        delayDismiss();
    }

    private void delayDismiss()
    {
        // Right after show the fragment's view usually does not exist yet, which is why the
        // request is stored as a flag instead of being dropped.
        if(getView() == null)
            needToCallDelayDismiss = true;
        else
        {
            needToCallDelayDismiss = false;
            getView().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // Any exception thrown by the delayed dismiss is logged rather than
                        // escaping the posted runnable.
                        dismiss();
                    }
                    catch (Exception ex)
                    {
                        Logger.appendLog(app, ex);
                    }
                }
            }, DELAY);
        }
    }
}
