/*
 * Runs the login screen: a LoginButton starts Facebook login, the UiLifecycleHelper passes session
 * changes to a LoginController, and the controller reports back through progressStatus. START and
 * PROGRESS show one loading dialog. FAILED shows a dialog or toast chosen by the message. SUCCESS
 * offers a share prompt whose buttons lead to postToFB or straight to onLoginSuccess. Sharing uses
 * the native share dialog when it can be presented and the web feed dialog otherwise. The share
 * callbacks, whether they report success or error, call onLoginSuccess, which tells the host
 * activity; loginSuccess is kept in saved state so that success survives recreation.
 */
package com.weldelin.jakpat.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;
import com.facebook.widget.WebDialog;
import com.weldelin.global.helper.fragments.GITFragment;
import com.weldelin.jakpat.R;
import com.weldelin.jakpat.controller.ui.Controller;
import com.weldelin.jakpat.controller.ui.LoginController;
import com.weldelin.jakpat.dialogs.LoadingDialogFragment;
import com.weldelin.jakpat.factories.DialogFactory;
import com.weldelin.jakpat.factories.Logger;

import org.json.JSONException;

public class LoginFragment extends GITFragment
    implements Controller.ProgressListener, LoadingDialogFragment.CancelListener, DialogInterface.OnClickListener,
        WebDialog.OnCompleteListener, FacebookDialog.Callback {

	/**
	 * Bundle key under which onSaveInstanceState stores loginSuccess and onCreate reads it back.
	 */
	private static final String KEY_LOGIN_SUCCESS = "is_logged_in";
	/**
	 * Created in onCreate with controller as its session status callback, and every lifecycle
	 * callback below is forwarded to it.
	 */
	private UiLifecycleHelper lifecycleHelper;
	private LoginController controller;
	private LoadingDialogFragment loadingDialog;
	private OnFragmentInteractionListener listener;
	
	/**
	 * Set by postToFB and restored from saved state; while it is true, each onResume posts
	 * onLoginSuccess.
	 */
	private boolean loginSuccess;
	/**
	 * Records a reLogin request made before the views existed, so afterViews can run it later.
	 */
	private boolean needReLogin;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		controller = new LoginController(this, this);
		// The controller must exist first because it is passed in as the session status callback.
		lifecycleHelper = new UiLifecycleHelper(getActivity(), controller);
		lifecycleHelper.onCreate(savedInstanceState);
		
		if (savedInstanceState != null) {
			loginSuccess = savedInstanceState.getBoolean(KEY_LOGIN_SUCCESS, false);
		}
	}
	
	@Override
	public int getLayoutResources() {
		return R.layout.fragment_login;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void afterViews() {
		try {
			// setFragment makes the login result return through this fragment's onActivityResult
			// rather than the activity's.
			LoginButton loginBtn = (LoginButton) query.id(R.id.fb_login).getView();
			loginBtn.setReadPermissions(getResources().getStringArray(R.array.fb_read_permissions));
			loginBtn.setFragment(this);
			// Runs a retry that reLogin had to defer because the view was not yet available.
			if (needReLogin) {
				reLogin();
			}
		} catch (Exception e) {
			Logger.appendLog(app, e);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Written before the helper saves its own state so that both end up in the same bundle.
		outState.putBoolean(KEY_LOGIN_SUCCESS, loginSuccess);
		super.onSaveInstanceState(outState);
		lifecycleHelper.onSaveInstanceState(outState);
	}

	@Override
	public void setDataMessage(Bundle data) {
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passing this as the callback routes results from a tracked native share dialog to
		// onComplete or onError.
		lifecycleHelper.onActivityResult(requestCode, resultCode, data, this);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		try {
			super.onResume();
			lifecycleHelper.onResume();
			// Runs on every resume, not only the first, so the controller is restarted after each
			// pause.
			controller.start();
			AppEventsLogger.activateApp(getActivity(), getResources().getString(R.string.fb_app_id));
			// Set by postToFB; if the fragment was recreated while the share UI was open, success
			// is delivered here instead, once the resume is done: the pager cannot change pages
			// while the fragments are still resuming.
			if (loginSuccess) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						onLoginSuccess();
					}
				});
			}
		} catch (Exception e) {
			Logger.appendLog(app, e);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		lifecycleHelper.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		lifecycleHelper.onStop();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy() {
		super.onDestroy();
		lifecycleHelper.onDestroy();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			// Rethrown with a message that names the required interface, so a wrong host activity
			// fails at attach time.
			throw new ClassCastException(activity.toString()+" must implement OnFragmentInteractionListener");
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// With the listener cleared, onLoginSuccess does nothing while the fragment is detached.
		listener = null;
	}
	
	/**
	 * Retries at once when the controller exists and the view is available; otherwise it sets
	 * needReLogin, and afterViews calls this method again later.
	 */
	public void reLogin() throws JSONException {
		if (controller != null && isViewAvailable()) {
			needReLogin = false;
			controller.retry();
		} else {
			needReLogin = true;
		}
	}
	
	public void onLoginSuccess() {
		// Reports success to the activity as (true, null), but only while attached and isCurrent()
		// is true.
		if (listener != null && isCurrent()) {
			listener.onFragmentInteraction(true, null);
		}
	}
	
	public void postToFB() {
		if (FacebookDialog.canPresentShareDialog(getActivity().getApplicationContext(), 
				FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
			FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(getActivity())
				.setName(getResources().getString(R.string.fb_share_app_name))
				.setCaption(getResources().getString(R.string.fb_share_caption))
				.setDescription(getResources().getString(R.string.fb_share_desc))
				.setLink(getResources().getString(R.string.play_store_link))
				.setPicture(getResources().getString(R.string.fb_share_pics))
				.build();
			// Tracking the pending call lets onActivityResult deliver the native dialog's result
			// to onComplete or onError.
			lifecycleHelper.trackPendingDialogCall(shareDialog.present());
		} else {
			publishFeedDialog();
		}
		// Set in both branches, after the dialog is launched, so a resume after recreation still
		// delivers success.
		loginSuccess = true;
	}
	
	private void publishFeedDialog() {
		Session session = Session.getActiveSession();
	    // When the session is not open, no feed dialog appears and onComplete is never called;
	    // success then comes only through onResume.
	    if (session.isOpened()) {

	        Bundle params = new Bundle();
	        params.putString("name", getResources().getString(R.string.fb_share_app_name));
	        params.putString("caption", getResources().getString(R.string.fb_share_caption));
	        params.putString("description", getResources().getString(R.string.fb_share_desc));
	        params.putString("link", getResources().getString(R.string.play_store_link));
	        params.putString("picture", getResources().getString(R.string.fb_share_pics));
	        // Uses the same texts as the native share dialog, with this as the completion
	        // listener.
	        WebDialog feedDialog = (
	            new WebDialog.FeedDialogBuilder(getActivity(), session,
	                    params)).setOnCompleteListener(this)
	                .build();
	        feedDialog.show();
	    }
	}
	
	public void showLoading() {
		// The null check stops a second loading dialog being stacked on repeated START or PROGRESS
		// calls. Showing a DialogFragment after state is saved raises IllegalStateException, so it
		// is skipped while isSavedState() is true; dismissLoading allows that state loss.
		if (loadingDialog == null && !isSavedState()) {
			loadingDialog = new LoadingDialogFragment();
			loadingDialog.show(getChildFragmentManager(), "loading_dialog");
		}
	}
	
	public void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismissAllowingStateLoss();
			loadingDialog = null;
		}
	}

	@Override
	public void progressStatus(int status, String message) {
		switch (status) {
		case Controller.FAILED:
			try {
				dismissLoading();
				if (message != null) {
					// Three known server messages each show a dialog that closes the activity when
					// cancelled; any other non-null message becomes a toast.
					if (message.equals("not-verified")) {
						AlertDialog notVerifiedDialog = DialogFactory.
								createDialog(getActivity(), DialogFactory.NOT_VERIFIED_DIALOG, null);
						// Cancelling is possible only with the back key, not by touching outside,
						// and it triggers finishOnCancel.
						notVerifiedDialog.setCanceledOnTouchOutside(false);
						notVerifiedDialog.setCancelable(true);
						notVerifiedDialog.setOnCancelListener(finishOnCancel);
						notVerifiedDialog.show();
					} else if (message.equals("insufficient-friends")) {
						AlertDialog insufficientDialog = DialogFactory.
								createDialog(getActivity(), DialogFactory.INSUFFICIENT_FRIENDS_DIALOG, null);
						insufficientDialog.setCanceledOnTouchOutside(false);
						insufficientDialog.setCancelable(true);
						insufficientDialog.setOnCancelListener(finishOnCancel);
						insufficientDialog.show();
					} else if (message.equals("duplicate-device")) {
						AlertDialog duplicateDialog = DialogFactory.
								createDialog(getActivity(), DialogFactory.DUPLICATE_DEVICE_DIALOG, null);
						duplicateDialog.setCanceledOnTouchOutside(false);
						duplicateDialog.setCancelable(true);
						duplicateDialog.setOnCancelListener(finishOnCancel);
						duplicateDialog.show();
					} else {
						Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
					}
					
				} else {
					// A null failure message is treated as no connection; the dialog's buttons
					// come back to onClick as retry or exit.
					AlertDialog errorDialog = DialogFactory.
							createDialog(getActivity(), DialogFactory.NOT_CONNECTED_DIALOG, this);
					errorDialog.show();
					// The positive button's tag tells onClick which dialog type was shown
					errorDialog.getButton(AlertDialog.BUTTON_POSITIVE).
						setTag(DialogFactory.NOT_CONNECTED_DIALOG);
				}
				
			} catch (Exception e) {
				Logger.appendLog(app, e);
			}
			break;
		case Controller.START:
		case Controller.PROGRESS:
			try {
				showLoading();
			} catch (Exception e) {
				Logger.appendLog(app, e);
			}
			break;
		case Controller.SUCCESS:
			try {
				dismissLoading();
				if (message != null) {
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
				}
				// The share prompt's positive button calls postToFB, and its negative button
				// completes login without sharing.
				AlertDialog shareDialog = DialogFactory.
						createDialog(getActivity(), DialogFactory.POST_TO_FB_DIALOG, this);
				shareDialog.show();
				shareDialog.getButton(AlertDialog.BUTTON_POSITIVE).
					setTag(DialogFactory.POST_TO_FB_DIALOG);
			} catch (Exception e) {
				Logger.appendLog(app, e);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shared cancel handler for the three failure dialogs: it clears the downloading controller
	 * and finishes the activity, and does nothing when the fragment is detached.
	 */
	DialogInterface.OnCancelListener finishOnCancel = new DialogInterface.OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
			if (getActivity() != null) {
				app.getDownloadingController(getActivity(), null).clear();
				getActivity().finish();
			}
		}
	};

	/**
	 * Cancelling the loading dialog has no effect on the login in progress.
	 */
	@Override
	public void onCancel() {
		
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			// Keeps this value when the dialog has no positive button, so neither branch below
			// runs.
			int type = Integer.MIN_VALUE;
			Button btnPositive = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
			if (btnPositive != null) {
				type = (Integer) btnPositive.getTag();
			}
	        switch (which){
	        case AlertDialog.BUTTON_POSITIVE:
	        	// NOT_CONNECTED_DIALOG is the error dialog (retry or exit), and POST_TO_FB_DIALOG is
	        	// the share prompt (share or skip to success).
	        	if (type == DialogFactory.NOT_CONNECTED_DIALOG) {
	        		controller.retry();
	        	} else if (type == DialogFactory.POST_TO_FB_DIALOG) {
	        		postToFB();
	        	}
	            break;
	        case AlertDialog.BUTTON_NEGATIVE:
	        	// Skipping the share completes login; declining a retry clears the downloading
	        	// controller and closes the activity, the same as finishOnCancel.
	        	if (type == DialogFactory.POST_TO_FB_DIALOG) {
	        		onLoginSuccess();
	        	} else if (type == DialogFactory.NOT_CONNECTED_DIALOG) {
	        		app.getDownloadingController(getActivity(), null).clear();
	        		getActivity().finish();
	        	}
	            break;
	        }
		} catch (Exception e) {
			Logger.appendLog(app, e);
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onComplete(Bundle values, FacebookException error) {
		try {
			if (error == null) {
		        final String postId = values.getString("post_id");
		        if (postId != null) {
		            Toast.makeText(getActivity().getApplicationContext(),
		                "Publish success",
		                Toast.LENGTH_SHORT).show();
		        } else {
		            Toast.makeText(getActivity().getApplicationContext(), 
		                "Publish cancelled", 
		                Toast.LENGTH_SHORT).show();
		        }
		    } else if (error instanceof FacebookOperationCanceledException) {
		        Toast.makeText(getActivity().getApplicationContext(), 
		            "Publish cancelled", 
		            Toast.LENGTH_SHORT).show();
		    } else {
		        Toast.makeText(getActivity().getApplicationContext(), 
		            "Error posting status",
		            Toast.LENGTH_SHORT).show();
		    }
			Log.d(getClass().getSimpleName(), "onComplete juga");
			onLoginSuccess();
		} catch (Exception e) {
			Logger.appendLog(app, e);
		}
	}

	@Override
	public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
		try {
			Log.d(getClass().getSimpleName(), "onComplete");
			onLoginSuccess();
		} catch (Exception e) {
			Logger.appendLog(app, e);
		}
	}

	@Override
	public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
		try {
			Log.d(getClass().getSimpleName(), "onError");
			onLoginSuccess();
		} catch (Exception e) {
			Logger.appendLog(app, e);
		}
	}
	
}
