/*
 * Shows a non-cancelable 30-second countdown and notifies an OnCompleteListener when it runs out.
 * show displays the dialog only once and starts the timer. Each tick writes the remaining whole
 * seconds into tv_timer, and onFinish dismisses the dialog if it is still shown and then calls the
 * listener. The timer and dismiss share isViewAvailable: dismiss clears it, and the next tick then
 * cancels the timer.
 */
package com.weldelin.jakpat.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.weldelin.global.helper.dialogs.GITDialogFragment;
import com.weldelin.jakpat.R;
import com.weldelin.jakpat.factories.Logger;

public class VerificationDialogFragment extends GITDialogFragment
{
    private static final String TAG = VerificationDialogFragment.class.getSimpleName();
    /**
     * The countdown lasts 30000 ms in total, with a tick every INTERVAL of 1000 ms.
     */
    private final int DELAY = 30000;
    private final int INTERVAL = 1000;
    /**
     * Set by show and cleared by dismiss. The timer reads it on every tick and at finish.
     */
    boolean isViewAvailable;
    GITCountDownTimer timer;
    /**
     * Must be set through setListener before the countdown ends, because onFinish calls it
     * unconditionally.
     */
    OnCompleteListener listener;
    public VerificationDialogFragment()
    {
        setStyle(STYLE_NO_FRAME, R.style.AppDialogTheme);
        setCancelable(false);
        // One timer is built per instance and is only started by show.
        timer = new GITCountDownTimer(DELAY,INTERVAL);
    }

    @Override
    public int getLayoutResource()
    {
        return R.layout.dialog_verification;
    }

    @Override
    public void afterViews()
    {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void show(FragmentManager manager, String tag)
    {
        if(!isViewAvailable)
        {
            super.show(manager, tag);
            isViewAvailable = true;
            timer.start();

        }
    }

    @Override
    public void dismiss()
    {
        if(isViewAvailable)
        {
            Log.d(TAG,"on dismiss");
            // The flag is cleared before super.dismiss, so the next tick sees false and stops the
            // timer.
            isViewAvailable = false;
            super.dismiss();
        }
    }

    class GITCountDownTimer extends CountDownTimer
    {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public GITCountDownTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            try
            {
                // After an early dismiss the timer is cancelled here, so onFinish never runs and
                // the listener is not notified.
                if(!isViewAvailable)
                    cancel();
                else
                {
                    // Integer division truncates: 29600 ms left gives 29, and 9400 ms gives 9,
                    // which is shown as "09".
                    int detik = (int)(millisUntilFinished/1000);
                    String sDetik;
                    if(detik < 10)
                    {
                        sDetik ="0"+detik;
                        // When fewer than 2 seconds remain, tv_second is switched to the
                        // R.string.second text.
                        if(detik < 2)
                            query.id(R.id.tv_second).text(getResources().getText(R.string.second));
                    }
                    else
                        sDetik=""+detik;
                    query.id(R.id.tv_timer).text(sDetik);
                }
            }
            catch (Exception ex)
            {
                Logger.appendLog(app, ex);
            }
        }

        @Override
        public void onFinish()
        {
            try
            {
                // The dialog is dismissed only if it is still shown, and the listener is called in
                // either case.
                if(isViewAvailable)
                {
                    dismiss();
                }
                listener.onComplete();
            }
            catch (Exception ex)
            {
                Logger.appendLog(app, ex);
            }
        }
    }

    public void setListener(OnCompleteListener listener)
    {
        this.listener = listener;
    }

    public interface OnCompleteListener
    {
        public void onComplete();

    }
}
