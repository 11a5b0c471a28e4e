/*
 * Lets the user type a promo code and submit it through PromoCodeController, and shows the
 * controller's progress as child dialogs. The positive button trims the code and sends it if it is
 * not empty. The controller reports back through progressStatus, which shows or removes a child
 * LoadingDialogFragment. On a positive point result it shows a PointDialogFragment and closes this
 * dialog 2500 ms later. Failures become a field error, a toast or a connection dialog, whose retry
 * button calls controller.resend. isViewAvailable guards show and dismiss against repeated calls.
 */
package com.weldelin.jakpat.dialogs;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Toast;

import com.weldelin.global.helper.dialogs.GITDialogFragment;
import com.weldelin.jakpat.R;
import com.weldelin.jakpat.controller.ui.Controller;
import com.weldelin.jakpat.controller.ui.PromoCodeController;
import com.weldelin.jakpat.factories.DialogFactory;
import com.weldelin.jakpat.factories.Logger;

import org.json.JSONException;

public class PromoDialogFragment extends GITDialogFragment implements View.OnClickListener, Controller.ProgressListener, DialogInterface.OnClickListener, LoadingDialogFragment.CancelListener
{

    /**
     * The name is taken from VerificationDialogFragment, and this value tags the child point
     * dialog.
     */
    private static final String TAG = VerificationDialogFragment.class.getSimpleName();

    /**
     * Created in onCreate, so it is null before that point. This fragment is passed in as both
     * constructor arguments.
     */
    PromoCodeController controller;
    /**
     * True from show until dismiss. It makes a second show, or a second dismiss, do nothing.
     */
    boolean isViewAvailable;

    private LoadingDialogFragment loadingDialog;

    public PromoDialogFragment()
    {
        setStyle(STYLE_NO_FRAME, R.style.AppDialogTheme);
    }
    

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        controller = new PromoCodeController(this, this);
    }

    @Override
    public int getLayoutResource()
    {
        return R.layout.dialog_promo;
    }

    @Override
    public void afterViews()
    {
        try
        {
            query.id(R.id.tv_positive_button).clicked(this);
            query.id(R.id.tv_negative_button).clicked(this);

            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        }
        catch (Exception ex)
        {
            Logger.appendLog(app, ex);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag)
    {
        if(!isViewAvailable)
        {
            // The flag is set before super.show, so a reentrant show during that call is also
            // ignored.
            isViewAvailable = true;
            super.show(manager, tag);
        }
    }

    @Override
    public void dismiss()
    {
        // Lets the delayed dismiss from delayVerified run safely after the user has already closed
        // the dialog.
        if(isViewAvailable)
        {
            super.dismiss();
            isViewAvailable = false;
        }
    }

    @Override
    public void onClick(View v)
    {
        try
        {
            switch (v.getId())
            {
                case R.id.tv_negative_button:
                    dismiss();
                    break;
                case R.id.tv_positive_button:

                    processCode();
                    break;
            }
        }
        catch (Exception ex)
        {
            Logger.appendLog(app,ex);
        }
    }

    private void processCode() throws JSONException
    {
        // Because of the trim, a code made only of spaces counts as empty and is never sent.
        String kode = query.id(R.id.et_promo_code).getText().toString().trim();
        if(kode.equals(""))
            query.getEditText().setError(getString(R.string.empty_voucher_code));
        else
            controller.sendPromoCode(kode);

    }

    /**
     * At most one loading dialog exists, so repeated START or PROGRESS reports reuse it. Because it
     * is a child, this fragment is its CancelListener unless the Activity also implements one.
     */
    public void showLoading()
    {
        if (loadingDialog == null)
        {
            loadingDialog = new LoadingDialogFragment();
            loadingDialog.show(getChildFragmentManager(), "loading_dialog");
        }
    }

    public void dismissLoading()
    {
        if(loadingDialog != null)
        {
            loadingDialog.dismiss();
            // Cleared so that the next START or PROGRESS report creates and shows a fresh loading
            // dialog.
            loadingDialog = null ;
        }
    }

    private void showPoint(int point)
    {
        PointDialogFragment pointDialog = PointDialogFragment.getInstance(point);
        pointDialog.show(getChildFragmentManager(), TAG);
        // This dialog closes 2500 ms after the point popup is requested. The popup's own
        // auto-dismiss is 1500 ms.
        delayVerified();
    }

    private void delayVerified()
    {
        // A Handler built with no arguments uses the calling thread's Looper, so this must run on
        // a thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // This goes through the guarded dismiss override, so it does nothing if the dialog
                // was already closed.
                dismiss();
            }
        }, 2500);
    }

    @Override
    public void progressStatus(int status, String message)
    {
        // START and PROGRESS mean in progress. On SUCCESS, the message is parsed as an integer. A
        // positive value is the points earned; anything else is shown as a toast.
        switch (status)
        {
            case Controller.START:
            case Controller.PROGRESS:
                showLoading();
                break;
            case Controller.SUCCESS:
                dismissLoading();
                if(message != null)
                {
                    // For example, "10" shows the +10 popup, while "0" or "-5" is shown as a
                    // toast.
                    if (Integer.parseInt(message) > 0)
                        showPoint(Integer.parseInt(message));
                    else
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

                }
                break;
            // "wrong-code" marks the input field and any other message is toasted. A null message
            // opens DialogFactory's NOT_CONNECTED_DIALOG, whose buttons come back to
            // onClick(DialogInterface, int).
            case Controller.FAILED:
                dismissLoading();
                if(message != null)
                {
                    if(message.equals("wrong-code"))
                        query.id(R.id.et_promo_code).getEditText().setError(getString(R.string.wrong_voucher_code));
                    else
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

                }
                else
                    DialogFactory.createDialog(getActivity(), DialogFactory.NOT_CONNECTED_DIALOG, this).show();
                break;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        try
        {
            switch (which)
            {
                case DialogInterface.BUTTON_POSITIVE:
                    // The retry button of the not-connected dialog asks the controller to send
                    // again.
                    controller.resend();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    // The other button clears the app's downloading controller and then finishes
                    // the host Activity.
                    app.getDownloadingController(getActivity(), null).clear();
                    getActivity().finish();

                    break;
            }
        }
        catch (Exception ex)
        {
            Logger.appendLog(app, ex);
        }
    }

    /**
     * Does nothing, so cancelling the child loading dialog leaves this dialog and the controller
     * as they are.
     */
    @Override
    public void onCancel()
    {

    }
}
