/*
 * Takes the SMS verification code on the page after phone input and checks it through the shared
 * PhoneVerificationController. Becoming current fetches the controller, starts SMS listening and
 * shows a VerificationDialogFragment, whose onComplete closes it and submits the code field. The
 * controller reports through progressStatus. A null success message leads straight to
 * onCodeVerified, and a positive point count leads there after a 2500 ms point dialog.
 * onCodeVerified advances the host, stops listening and destroys the shared controller. Error and
 * resend dialogs carry their type as the positive button's tag, which onClick reads.
 */
package com.weldelin.jakpat.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

import com.weldelin.global.helper.fragments.GITFragment;
import com.weldelin.jakpat.R;
import com.weldelin.jakpat.RegistrationActivity;
import com.weldelin.jakpat.controller.ui.Controller;
import com.weldelin.jakpat.controller.ui.PhoneVerificationController;
import com.weldelin.jakpat.dialogs.LoadingDialogFragment;
import com.weldelin.jakpat.dialogs.PointDialogFragment;
import com.weldelin.jakpat.dialogs.VerificationDialogFragment;
import com.weldelin.jakpat.factories.DialogFactory;
import com.weldelin.jakpat.factories.Logger;

public class PhoneVerifyFragment extends GITFragment 
	implements Controller.ProgressListener, DialogInterface.OnClickListener, VerificationDialogFragment.OnCompleteListener, LoadingDialogFragment.CancelListener{
	
	private static final String TAG = PhoneVerifyFragment.class.getSimpleName();
	/**
	 * The verification dialog while it is shown. showDialog and dismissDialog use it to keep at
	 * most one open.
	 */
	VerificationDialogFragment dialog;
	private LoadingDialogFragment loadingDialog;
	PhoneVerificationController controller;
	OnFragmentInteractionListener listener;
	
	@Override
	public int getLayoutResources() {
		return R.layout.fragment_phone_verify;
	}

	@Override
	public void afterViews() {
		try{
			query.id(R.id.btn_submit).clicked(this, "processInput");
			query.id(R.id.tv_resend).clicked(this, "resendPhone");
		}catch(Exception ex){Logger.appendLog(app, ex);}
	}
	
	@Override
	public void setCurrent(boolean current){
		try{
			super.setCurrent(current);
			if(current){
				// Fetched on every activation rather than in afterViews, so processWaitSMS always
				// has a controller to listen with.
				controller = PhoneVerificationController.getInstance(this, this);
				processWaitSMS();
			}
		}catch(Exception ex){Logger.appendLog(app, ex);}
	}
	
	@Override
	public void setDataMessage(Bundle data){
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try{
			listener = (OnFragmentInteractionListener) activity;
		}catch(ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
	}

	@Override
	public void onDetach() {
		// SMS listening is stopped before detaching, so it does not continue past the fragment's
		// attachment.
		endWaitSMS();
		super.onDetach();
		listener = null;
	}
	
	public void onCodeVerified(){
		// Does nothing unless attached and current. Afterwards the controller instance is
		// destroyed, and only setCurrent(true) fetches one again.
		if(listener != null && isCurrent()){
			listener.onFragmentInteraction(true, null);
			dismissDialog();
			endWaitSMS();
			PhoneVerificationController.destroyInstance();
		}
		
	}
	
	public void processInput(){
		try{
			if(isViewAvailable()){
				String code = query.id(R.id.et_verify_code).getText().toString();
				// Only an exactly empty string is rejected; whitespace is passed on to the
				// controller.
				if(code.equals("")){
					query.getEditText().setError(getString(R.string.incomplete_code));
					return;
				}
				showLoading();
				// The outcome comes back through progressStatus.
				controller.sendVerify(code);
			}
		}catch(Exception ex){Logger.appendLog(app, ex);}
	}
	
	public void resendPhone(){
		try{
			AlertDialog dialog = DialogFactory.createDialog(getActivity(), DialogFactory.RESEND_VERIFY_DIALOG, this);
			dialog.show();
			// the positive button's tag holds the dialog type for onClick
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTag(DialogFactory.RESEND_VERIFY_DIALOG);
		}catch(Exception ex){Logger.appendLog(app, ex);}
	}
	
	private void processWaitSMS(){
		// Requires the views; otherwise neither listening nor the dialog starts.
		if(isViewAvailable()){
			controller.listenForSMS();
			showDialog();
		}
	}
	
	private void endWaitSMS(){
		if(controller != null)
			controller.stopListenSMS();
	}
	
	private void showDialog(){
		// Also requires the page to be current, so START or PROGRESS reports for a page the user
		// has left open no dialog.
		if(dialog == null && !isSavedState() && isCurrent()){
			dialog = new VerificationDialogFragment();
			dialog.setListener(this);
			dialog.show(getChildFragmentManager(), "verify_dialog");
		}
	}
	
	private void dismissDialog(){
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
	}
	
	public void showLoading(){
		if(loadingDialog == null && !isSavedState() && isCurrent()){
			loadingDialog = new LoadingDialogFragment();
			loadingDialog.show(getChildFragmentManager(), "loading_dialog");
		}
	}
	
	public void dismissLoading(){
		if(loadingDialog != null){
			loadingDialog.dismissAllowingStateLoss();
			loadingDialog = null;
		}
	}
	
	private void showPoint(int point){
		PointDialogFragment pointDialog = PointDialogFragment.getInstance(point);
		pointDialog.show(getChildFragmentManager(), TAG);
		// The point dialog stays up for 2500 ms before the page is treated as verified.
		delayVerified();
	}
	
	private void delayVerified(){
		// new Handler() binds to the calling thread's Looper, so onCodeVerified runs on that
		// thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try{onCodeVerified();}
				catch(Exception ex){Logger.appendLog(app, ex);}
			}
		}, 2500);
	}

	@Override
	public void progressStatus(int result, String message) {
		try{
			switch(result){
			case Controller.FAILED:
				dismissLoading();
				// A null failure message offers NOT_CONNECTED_DIALOG, and "not-verified" marks the
				// code field. Any other failure only closes the loading dialog.
				if(message == null){
					AlertDialog dialog = DialogFactory.createDialog(getActivity(), DialogFactory.NOT_CONNECTED_DIALOG, this);
					dialog.show();
					dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTag(DialogFactory.NOT_CONNECTED_DIALOG);
					break;
				}
				if(message.equals("not-verified")){
					query.id(R.id.et_verify_code).getEditText().setError(getString(R.string.wrong_code));
				}
				break;
			case Controller.SUCCESS:
				// A SUCCESS message has three meanings. "pos" restarts listening and reshows the
				// dialog, a number is the points earned, and null means verified with no points.
				if(message != null){
					if(message.equals("pos"))
						processWaitSMS();
					else{
						// otherwise the message carries the earned points
						if(Integer.parseInt(message) > 0){
							dismissLoading();
							showPoint(Integer.parseInt(message));
						}
						
					}
				}
				else {
					dismissLoading();
					onCodeVerified();
				}
				break;
			// START and PROGRESS both just show the verification dialog, which is a no-op if it is
			// already up.
			case Controller.START:
				showDialog();
				break;
			case Controller.PROGRESS:
				showDialog();
				break;
			}	
		}catch(Exception ex){Logger.appendLog(app, ex);}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try{
			// The type is read from the positive button's tag whichever button was pressed, since
			// only that button is tagged.
			int type = (Integer)((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).getTag();
			switch (which){
				case DialogInterface.BUTTON_POSITIVE:
					if(type == DialogFactory.NOT_CONNECTED_DIALOG){
						// Only NOT_CONNECTED_DIALOG shows the loading dialog before resending.
						// RESEND_VERIFY_DIALOG resends without it.
						showLoading();
						controller.resend(RegistrationActivity.VERIFY_PAGE);
					}
					else if(type == DialogFactory.RESEND_VERIFY_DIALOG)
						controller.resend(RegistrationActivity.INPUT_PAGE);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					if(type == DialogFactory.NOT_CONNECTED_DIALOG){
						app.getDownloadingController(getActivity(), null).clear();
						// Declining a retry clears the downloading controller and closes the whole
						// activity.
						getActivity().finish();
					}
					break;
			}
		}catch(Exception ex){Logger.appendLog(app, ex);}
	}

	@Override
	public void onComplete() {
		try{
			// The dialog is closed before submitting. processInput then reads et_verify_code, so
			// the code must already be in that field.
			dismissDialog();
			processInput();
		}catch(Exception ex){Logger.appendLog(app, ex);}
	}

	@Override
	public void onCancel() {
		// Only forgets the loading dialog so showLoading can open a new one; the request in
		// progress is not touched.
		loadingDialog = null;
	}
	
}
