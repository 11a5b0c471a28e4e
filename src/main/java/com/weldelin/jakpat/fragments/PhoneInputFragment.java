/*
 * Collects a phone number as one page of the registration flow, passes it to the shared
 * PhoneVerificationController and reacts to the result. The controller is fetched once the views
 * exist and again each time the page becomes current. It reports back through progressStatus,
 * which closes the loading dialog and then either advances the host through
 * OnFragmentInteractionListener or shows an error dialog. Each error or skip dialog stores its
 * type as the tag of its positive button, and onClick reads that tag to pick the action, so every
 * dialog built with this fragment as listener needs that tag.
 */
package com.weldelin.jakpat.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.weldelin.global.helper.fragments.GITFragment;
import com.weldelin.jakpat.R;
import com.weldelin.jakpat.RegistrationActivity;
import com.weldelin.jakpat.controller.ui.Controller;
import com.weldelin.jakpat.controller.ui.PhoneVerificationController;
import com.weldelin.jakpat.dialogs.LoadingDialogFragment;
import com.weldelin.jakpat.factories.DialogFactory;
import com.weldelin.jakpat.factories.Logger;

public class PhoneInputFragment extends GITFragment implements Controller.ProgressListener, DialogInterface.OnClickListener, View.OnTouchListener, LoadingDialogFragment.CancelListener {
	
	/**
	 * Argument key for the skip-button flag, written by getInstance and read in afterViews.
	 */
	private static final String KEY_HIDE = "hide_skip";
	private static final String TAG = PhoneInputFragment.class.getSimpleName();
	/**
	 * Non-null while a loading dialog is shown. Together with dismissLoading and onCancel, this
	 * keeps at most one loading dialog per fragment.
	 */
	private LoadingDialogFragment loadingDialog;
	PhoneVerificationController controller;
	OnFragmentInteractionListener listener;
	
	/**
	 * Stores the flag in the fragment arguments, which Android keeps when it re-creates the
	 * fragment, rather than in a field.
	 */
	public static PhoneInputFragment getInstance(boolean hideSkipButton){
		PhoneInputFragment fragment = new PhoneInputFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean(KEY_HIDE, hideSkipButton);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public int getLayoutResources() {
		return R.layout.fragment_phone_input;
	}

	@Override
	public void afterViews() {
		try{
			// The handler is given by method name as a string, so renaming processInput or
			// processSkip means changing these strings too.
			query.id(R.id.btn_verify).clicked(this, "processInput");
			if(getArguments() != null && getArguments().getBoolean(KEY_HIDE, false))
				query.id(R.id.btn_skip).invisible();
			else
				query.id(R.id.btn_skip).clicked(this, "processSkip");
			// Both country fields get this fragment as touch listener. onTouch returns true, which
			// consumes every touch, so these fields can't be edited by tapping them.
			query.id(R.id.et_country_code).getEditText().setOnTouchListener(this);
			query.id(R.id.et_country_name).getEditText().setOnTouchListener(this);
			initController();
		}catch(Exception ex){Logger.appendLog(app, ex);}
	}
	
	@Override
	public void setCurrent(boolean current){
		try{
			super.setCurrent(current);
			if(current){
				initController();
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
			// A host activity without OnFragmentInteractionListener fails here at attach time,
			// with a message naming the activity.
			listener = (OnFragmentInteractionListener) activity;
		}catch(ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}
	
	public void onInputSuccess(){
		// Advances only while this page is current, so a late SUCCESS for a page the user has left
		// does nothing.
		if(listener != null && isCurrent())
			listener.onFragmentInteraction(true, null);
	}
	
	private void initController(){
		// Skipped when the views aren't ready. setCurrent calls it again once the page becomes
		// current.
		if(isViewAvailable())
			controller = PhoneVerificationController.getInstance(this, this);
	}
	
	public void showLoading(){
		if(loadingDialog == null && !isSavedState()){
			loadingDialog = new LoadingDialogFragment();
			loadingDialog.show(getChildFragmentManager(), "loading_dialog");
		}
	}
	
	public void dismissLoading(){
		if(loadingDialog != null){
			// dismissAllowingStateLoss lets this run from a controller callback even after the
			// state has been saved.
			loadingDialog.dismissAllowingStateLoss();
			loadingDialog = null;
		}
	}
	
	public void processInput(){
		try{
			String code = query.id(R.id.et_country_code).getText().toString();
			String phoneNumber = query.id(R.id.et_phone_number).getText().toString();
			// Exactly one leading zero is dropped before the empty check. For example, "0812"
			// becomes "812", "00812" becomes "0812", and a lone "0" becomes empty and is rejected.
			if(phoneNumber.startsWith("0"))
				phoneNumber = phoneNumber.substring(1);
			if(TextUtils.isEmpty(phoneNumber)){
				// query still points at et_phone_number here, so the error appears on the number
				// field.
				query.getEditText().setError(getString(R.string.phone_not_inputed));
				return;
			}
			showLoading();
			// The result arrives later in progressStatus, which dismisses this loading dialog.
			controller.sendPhone(code, phoneNumber);
		}catch(Exception ex){Logger.appendLog(app, ex);}
	}
	
	public void processSkip(){
		try{
			// Confirming this dialog reaches onClick, which jumps straight to the voucher page.
			AlertDialog dialog = DialogFactory.createDialog(getActivity(), DialogFactory.SKIP_PHONE_DIALOG, this);
			dialog.show();
			// the positive button's tag holds the dialog type for onClick
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTag(DialogFactory.SKIP_PHONE_DIALOG);
		}catch(Exception ex){Logger.appendLog(app, ex);}
	}

	@Override
	public void progressStatus(int result, String message) {
		try{
			// Only FAILED and SUCCESS are handled; any other status is ignored.
			switch(result){
			case Controller.FAILED:
				dismissLoading();
				// Only the exact message "phone-used" selects PHONE_USED_DIALOG. Every other
				// failure, including a null message, falls through to NOT_CONNECTED_DIALOG.
				if(message != null && message.equals("phone-used")){
					AlertDialog dialog = DialogFactory.createDialog(getActivity(), DialogFactory.PHONE_USED_DIALOG, this);
					dialog.show();
					// PHONE_USED_DIALOG has no branch in onClick, so its buttons do nothing beyond
					// closing it.
					dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTag(DialogFactory.PHONE_USED_DIALOG);
					break;
				}
				AlertDialog dialog = DialogFactory.createDialog(getActivity(), DialogFactory.NOT_CONNECTED_DIALOG, this);
				dialog.show();
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTag(DialogFactory.NOT_CONNECTED_DIALOG);
				break;
			case Controller.SUCCESS:
				dismissLoading();
				onInputSuccess();
				break;
			}	
		}catch(Exception ex){Logger.appendLog(app, ex);}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		try{
			// The type comes from the positive button's tag even when the negative button was
			// pressed, because every dialog here tags only that button.
			int type = (Integer)((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).getTag();
			switch (which){
				case DialogInterface.BUTTON_POSITIVE:
					if(type == DialogFactory.NOT_CONNECTED_DIALOG)
						controller.resend(RegistrationActivity.INPUT_PAGE);
					else if(type == DialogFactory.SKIP_PHONE_DIALOG){
						Bundle data = new Bundle();
						data.putInt(RegistrationActivity.KEY_POSITION, RegistrationActivity.VOUCHER_PAGE);
						// The shared controller instance is destroyed before the host jumps to the
						// page given under KEY_POSITION.
						PhoneVerificationController.destroyInstance();
						listener.onFragmentInteraction(true, data);
					}
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					if(type == DialogFactory.NOT_CONNECTED_DIALOG){
						// Declining a retry clears the downloading controller and closes the whole
						// activity.
						app.getDownloadingController(getActivity(), null).clear();
						getActivity().finish();
					}
					break;
			}
		}catch(Exception ex){Logger.appendLog(app, ex);}
	}
	

	@Override
	public boolean onTouch(View view, MotionEvent event) { return true; }

	/**
	 * Cancelling only forgets the dialog so the next showLoading can open a new one. Nothing is
	 * cancelled on the controller.
	 */
	@Override
	public void onCancel() { loadingDialog = null; }
	
}
