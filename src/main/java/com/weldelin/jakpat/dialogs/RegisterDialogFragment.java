/*
 * Shows a non-cancelable first pop-up that closes itself DELAY ms after it is shown. Both show
 * overloads request the delayed dismiss. If the inherited isViewAvailable() reports no view yet, a
 * flag is set, and afterViews schedules the dismiss once the views exist.
 */
package com.weldelin.jakpat.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.weldelin.global.helper.dialogs.GITDialogFragment;
import com.weldelin.jakpat.R;
import com.weldelin.jakpat.factories.Logger;

public class RegisterDialogFragment extends GITDialogFragment
{
    /**
     * The time in milliseconds between scheduling and the automatic dismiss.
     */
    public static final long DELAY = 2500;
    /**
     * Records a dismiss that show requested before the view was available.
     */
    private boolean needToDelayDismiss;

    public RegisterDialogFragment()
    {
        setStyle(STYLE_NO_FRAME, R.style.AppDialogTheme);
        setCancelable(false);
    }

    @Override
    public int getLayoutResource()
    {
        return R.layout.dialog_first_pop_up;
    }

    @Override
    public void afterViews()
    {
        try
        {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Picks up a dismiss that show requested before the view existed.
            if(needToDelayDismiss)
                delayDismiss();
        }
        catch (Exception ex)
        {
            Logger.appendLog(app, ex);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag)
    {
        super.show(manager, tag);
        delayDismiss();
    }

    @Override
    public int show(FragmentTransaction transaction, String tag)
    {
        int i = super.show(transaction, tag);
        delayDismiss();
        return i;
    }

    private void delayDismiss()
    {
        // The runnable is posted on query's root view, which is only used once isViewAvailable()
        // says it exists.
        if(isViewAvailable())
            query.getView().postDelayed(new Runnable()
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
        else
            needToDelayDismiss = true;
    }
}
