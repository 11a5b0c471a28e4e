/*
 * Launch screen that creates a SplashController in afterViews and starts it on every resume. It
 * routes in progressStatus: a null message opens RegistrationActivity at its login page, a message
 * parsing as true opens it in re-login mode, and any other message opens it at the downloading
 * page.
 */
package com.weldelin.jakpat;

import android.content.Intent;
import android.util.Log;

import com.weldelin.global.helper.activities.GITActivity;
import com.weldelin.jakpat.controller.ui.Controller;
import com.weldelin.jakpat.controller.ui.SplashController;
import com.weldelin.jakpat.factories.Logger;

/**
 * Launch screen. It routes only when the controller reports SUCCESS.
 */
public class SplashActivity extends GITActivity implements Controller.ProgressListener{
	private static final String TAG = SplashActivity.class.getSimpleName();
	Controller controller;
	@Override
	public int getLayoutResources() {
		return R.layout.activity_splash;
	}

	@Override
	public void afterViews() {
		try {
			controller = new SplashController(this);
		} catch (Exception e) {
			Logger.appendLog(app, e);
		}

	}
	@Override
	protected void onResume() {
		try {
			super.onResume();
			controller.start();
		} catch (Exception e) {
			Logger.appendLog(app, e);
		}
	}
	
	private void prepareNextPage(boolean needRefreshFBToken) {
		Intent intent = new Intent(SplashActivity.this, RegistrationActivity.class);
		if(needRefreshFBToken){
			Log.i(TAG, "re login");
			intent.putExtra(RegistrationActivity.KEY_RE_LOGIN, true);
		} else
			intent.putExtra(RegistrationActivity.KEY_POSITION, RegistrationActivity.DOWNLOADING_PAGE);
		toNextPage(intent);
	}
	
	/**
	 * The splash is not finished here, so it remains below the started activity.
	 */
	private void toNextPage(Intent intent) {
		startActivity(intent);
	}

	@Override
	public void progressStatus(int status, String message){
		if(status == Controller.SUCCESS){
			try {
				Log.i(TAG, "message = "+message);
				if(message == null){
					//not yet registered
					toNextPage(new Intent(SplashActivity.this, RegistrationActivity.class));
				} else {
					// parseBoolean gives true only for "true" in any letter case. For example,
					// "false" or "1" opens the downloading page.
					prepareNextPage(Boolean.parseBoolean(message));
				}	
				
			} catch (Exception e) {
				Logger.appendLog(app, e);
			}
		} 
	}

}
