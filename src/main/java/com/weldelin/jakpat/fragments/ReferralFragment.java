/*
 * Shows a referral-code entry page with a countdown to the referral deadline held in the login
 * session. afterViews computes the time left. If the window has closed, the page advances, either
 * at once or through setCurrent when the page becomes current. Otherwise a GITCountDownTimer
 * updates the time label each second and finishes the activity when it runs out. A submitted code
 * goes out through ReferralCodeSender. onSuccess shows the server's message and, on a true status,
 * a point dialog, then advances after 2500 ms. finishing cancels the timer and runs on detach.
 */
package com.weldelin.jakpat.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.weldelin.global.helper.fragments.GITFragment;
import com.weldelin.global.helper.network.DataSender;
import com.weldelin.global.helper.network.GITResponseHandler;
import com.weldelin.jakpat.R;
import com.weldelin.jakpat.controller.ui.Controller;
import com.weldelin.jakpat.dialogs.PointDialogFragment;
import com.weldelin.jakpat.factories.Logger;
import com.weldelin.jakpat.network.entities.ReferralEntity;
import com.weldelin.jakpat.network.responses.JakpatIdResponse;
import com.weldelin.jakpat.network.senders.ReferralCodeSender;

public class ReferralFragment extends GITFragment implements Controller.ProgressListener, View.OnClickListener, GITResponseHandler.ResponseListener {
	
	private static final String TAG = ReferralFragment.class.getSimpleName();
	OnFragmentInteractionListener listener;
	/**
	 * Request code passed to sender.send and matched in onSuccess to route the reply.
	 */
	private static final int REFERRAL_CODE = 27;
	DataSender sender;
	/**
	 * Tick interval in milliseconds, so the time label updates once per second.
	 */
	private static final int INTERVAL = 1000;
	/**
	 * Null when afterViews found the window closed, or after finishing; setCurrent reads that null
	 * as a reason to advance.
	 */
	GITCountDownTimer timer;
	/**
	 * Set by hideSkip only when it is called before the views exist; afterViews reads it.
	 */
	boolean hideSkip;

	@Override
	public int getLayoutResources() {
		return R.layout.fragment_referral;
	}

	@Override
	public void afterViews() {
		// For example, a deadline 90,000 ms ahead gives a 90-second timer ticking every 1000 ms,
		// while a past deadline gives 0 or less.
		long timeLeft = app.getLoginSession().getReferral().getTimeInMillis() - System.currentTimeMillis();
		Log.i(TAG, "now = "+System.currentTimeMillis());
		Log.i(TAG, "time limit = "+app.getLoginSession().getReferral().getTime());
		Log.i(TAG, "time left = "+timeLeft);
		// With the window closed, the timer, sender and click handlers are never set up, so the
		// page can only move on.
		if(timeLeft <= 0)
			onNext();
		else{
			timer = new GITCountDownTimer(timeLeft, INTERVAL);
			timer.start();
			sender = new ReferralCodeSender(app);
			query.id(R.id.btn_referral_id).clicked(this);
			query.id(R.id.et_referral_id).textChanged(this, "onTextChanged");
			if(hideSkip){
				Log.i(TAG, "hide skip afterViews");
				query.id(R.id.tv_skip).invisible();
			}
			else{
				query.id(R.id.tv_skip).clicked(this, "processSkip");	
			}
		}
	}

	@Override
	public void setCurrent(boolean current) {
		super.setCurrent(current);
		// The pager builds this page before it becomes current, so a closed window that afterViews
		// found (no timer) moves on here.
		if(current && isViewAvailable() && timer == null)
			onNext();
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
		finishing();
		super.onDetach();
		listener = null;
	}

	@Override
	public void setDataMessage(Bundle data) {
		
	}

	@Override
	public void progressStatus(int result, String message) {
		
	}
	
	public void finishing(){
		// Cancelling stops further onTick and onFinish calls, so a detached fragment's timer can't
		// close the activity later.
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}
	
	public void onTextChanged(){
		// Editing the code restores the default description, replacing any server message shown by
		// onSuccess.
		query.id(R.id.tv_referral_desc).text(R.string.referral_desc);
	}
	
	public void onNext(){
		// Only the current page advances the host. The skip path, the closed-window path and the
		// delayed success path all go through here.
		if(listener != null && isCurrent())
			listener.onFragmentInteraction(true, null);
	}
	
	public void processSkip(){
		try{
			onNext();
		}catch(Exception ex){Logger.appendLog(app, ex);}
	}
	
	public ReferralFragment hideSkip(){
		// before the views exist, remember the request for afterViews
		if(query != null){
			Log.i(TAG, "hide skip hideSkip");
			query.id(R.id.tv_skip).invisible();
		}
		else
			hideSkip = true;
		// Returns this so the call can be chained onto construction.
		return this;
	}
	
	@Override
	public void onClick(View v) {
		Log.i(TAG, "onClick");
		try{
			switch(v.getId()){
				case R.id.btn_referral_id:
					String code = query.id(R.id.et_referral_id).getText().toString();
					Log.i(TAG, "code = "+code);
					// Empty input puts an error on the referral field and sends nothing.
					if(TextUtils.isEmpty(code)){
						query.getEditText().setError(getString(R.string.empty_jakpat_id));
						return;
					}
					ReferralEntity entity = new ReferralEntity();
					entity.setCode(code);
					// The reply arrives in onSuccess or onError, with REFERRAL_CODE as reqCode.
					sender.send(REFERRAL_CODE, entity, this);
					break;
			}	
		}catch(Exception ex){Logger.appendLog(app, ex);}
	}

	@Override
	public void onSuccess(int reqCode, Object data) {
		switch(reqCode){
			case REFERRAL_CODE:
				JakpatIdResponse response = (JakpatIdResponse)data;
				// Both outcomes show a non-empty server message in the description; only a true
				// status shows points and advances.
				if(response.isStatus()){
					if(!TextUtils.isEmpty(response.getMessage()))
						query.id(R.id.tv_referral_desc).text(response.getMessage());
					showPointDialog(response.getPoint());
				}
				else{
					if(!TextUtils.isEmpty(response.getMessage()))
						query.id(R.id.tv_referral_desc).text(response.getMessage());
				}
				break;
		}
	}
	
	private void showPointDialog(int point){
		PointDialogFragment pointDialog = PointDialogFragment.getInstance(point);
		pointDialog.show(getChildFragmentManager(), TAG);
		// onNext runs 2500 ms later on the calling thread's Looper, leaving the point dialog
		// visible until then.
		delayVerified();
	}
	
	private void delayVerified(){
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try{onNext();}
				catch(Exception ex){Logger.appendLog(app, ex);}
			}
		}, 2500);
	}

	@Override
	public void onError(int reqCode, String cause) {
		
	}
	
	class GITCountDownTimer extends CountDownTimer{

		public GITCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the deadline passes, the whole activity is closed, not just this page.
			try{getActivity().finish();}
			catch(Exception ex){Logger.appendLog(app, ex);}
		}

		@Override
		public void onTick(long time) {
			try{
				// Once the views are gone the timer cancels itself, which also keeps onFinish from
				// closing the activity.
				if(isViewAvailable()){
					// For example, time = 3,725,000 ms gives sec 3725, then min 62 and sec 5, then
					// hour 1 and min 2, shown as 01, 02, 05. Hours are not wrapped, so 100 hours
					// or more show three digits.
					int sec = (int)(time/1000);
					int min = sec/60;
					sec = sec%60;
					int hour = min/60;
					min = min%60;
					String secondInString = "";
					String minuteInString = "";
					String hourInString = "";
					if(sec < 10)
						secondInString = "0" + sec;
					else
						secondInString = "" + sec;
					if(min < 10)
						minuteInString = "0" + min;
					else
						minuteInString = "" + min;
					if(hour < 10)
						hourInString = "0" + hour;
					else
						hourInString = "" + hour;
					// The string resource takes hours, minutes and seconds as its three format
					// arguments, in that order.
					query.id(R.id.tv_referral_time_limit).text(String.format(getString(R.string.referral_limit_in_hour), hourInString, minuteInString, secondInString));
				}
				else
					cancel();
			}catch(Exception ex){Logger.appendLog(app, ex);}
		}
		
	}
	
	
	
}
