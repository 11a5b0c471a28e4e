package com.weldelin.global.helper.app;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.weldelin.jakpat.R;
import com.weldelin.jakpat.controller.ui.Controller;
import com.weldelin.jakpat.controller.ui.DownloadingController;
import com.weldelin.jakpat.entities.UserEntity;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GITApplication extends Application {

	private int versionCode;
	private String versionName = "";
	private String deviceName;
	private GoogleCloudMessaging gcm;
	private SessionManager sessionManager;
	private Tracker analyticsTracker;
	private DownloadingController downloadingController;
	
	/**
	 * Unlike the settings below, newUser and disableButton live only in memory and reset when the
	 * process restarts.
	 */
	private boolean newUser;
	private boolean disableButton;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public SessionManager getSessionManager() {
		if(sessionManager == null)
			sessionManager = new SessionManager(this);
		
		return sessionManager;
	}
	
	public GoogleCloudMessaging getGcm() {
		if(gcm == null)
			gcm = GoogleCloudMessaging.getInstance(this);
		
		return gcm;
	}

	public Tracker getAnalyticsTracker() {
		if(analyticsTracker == null)
			analyticsTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.analytics);
		return analyticsTracker;
	}

	/**
	 * One controller is shared across callers. Each call rebinds it to the given activity and
	 * listener, replacing whatever the previous caller set.
	 */
	public DownloadingController getDownloadingController(Activity activity, Controller.ProgressListener listener) {
		if(downloadingController == null)
			downloadingController = new DownloadingController(this);

		downloadingController.setActivityAndListener(activity, listener);
		return downloadingController;
	}

	public void setDownloadingController(DownloadingController downloadingController) {

		// Passing null clears the current controller before dropping it. Passing a replacement
		// does not clear the old one.
		if(downloadingController == null && this.downloadingController != null)
			this.downloadingController.clear();

		this.downloadingController = downloadingController;
	}

	public int getVersionCode() {
		// Zero means "not read yet". A failed lookup leaves it at zero, so the next call tries
		// again.
		if (versionCode == 0) {
			try {
				versionCode = retrieveVersionCode();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return versionCode;
	}

	public String getAppVersion() {

		// Empty or null means "not read yet", so a failed or null lookup is retried on every call.
		if (TextUtils.isEmpty(versionName)) {
			try {
				versionName= this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}


		return versionName;
	}
	
	public String getDeviceName() {
		if(deviceName == null)
			deviceName = retrieveDeviceName();
		
		return deviceName;
	}
	
	public boolean isNewUser() {
		return newUser;
	}
	
	public void setNewUser(boolean newUser) {
		this.newUser = newUser;
	}
	
	private int retrieveVersionCode() throws PackageManager.NameNotFoundException {
		return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
	}

	/**
	 * Only the first character is upper-cased, and the rest is kept as is. Null or empty input
	 * gives "".
	 */
	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}	

	private String retrieveDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// The comparison is case-sensitive. For example, manufacturer "HTC" with model "HTC One"
		// gives "HTC One", while "samsung" with "SM-G900F" gives "Samsung SM-G900F".
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	public String getToken() {
		return getSessionManager().getToken();
	}

	public boolean isLogin() {
		return getSessionManager().isLoggedIn();
	}

	public void setLoginSession(UserEntity userEntity) {
		getSessionManager().setLoginSession(userEntity);
	}

	public UserEntity getLoginSession() {
		return getSessionManager().getLoginSession();
	}

	public String getGcmId() {
		return getSessionManager().getGcmId();
	}

	public void saveGcmId(String id) {
		getSessionManager().saveGcmId(id);
		// Stores the current app version code next to the id. getGcmVersionCode returns that
		// stored value.
		getSessionManager().saveGcmVerCode(getVersionCode());
	}

	public int getGcmVersionCode() { return getSessionManager().getGcmVerCode(); }

	/**
	 * Read from system settings on every call; not cached.
	 */
	public String getAndroidId() {
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getUuid() { return getSessionManager().getUUID(); }

	public String getLink() { return getSessionManager().getLink(); }

	public boolean isNeedToUpdateApp() { return getSessionManager().isNeedToUpdateApp(); }

	public void setNeedToUpdateApp(boolean isNeedToUpdateApp) { getSessionManager().setNeedToUpdateApp(isNeedToUpdateApp); }

	public boolean isVibrateEnabled() { return getSessionManager().isVibrateEnabled(); }

	public boolean isSoundEnabled() { return getSessionManager().isSoundEnabled(); }

	public boolean isHomeEnabled(){ return getSessionManager().isHomeEnabled(); }

	public boolean isMyPageEnabled(){ return getSessionManager().isMyPageEnabled(); }

	public boolean isRedeemEnabled() { return getSessionManager().isRedeemEnabled(); }

	public boolean isStuffEnabled() { return getSessionManager().isStuffEnabled(); }

	public void enableVibrate(boolean isEnable) { getSessionManager().enableVibrate(isEnable); }

	public void enableSound(boolean isEnable) { getSessionManager().enableSound(isEnable); }

	public void enableHome(boolean isEnable){ getSessionManager().enableHome(isEnable); }

	public void enableMyPage(boolean isEnable){ getSessionManager().enableMyPage(isEnable); }

	public void enableRedeem(boolean isEnable) { getSessionManager().enableRedeem(isEnable); }

	public void enableStuff(boolean isEnable) { getSessionManager().enableStuff(isEnable); }

	public boolean isDisableButton() {
		return disableButton;
	}

	public void setDisableButton(boolean disableButton) {
		this.disableButton = disableButton;
	}

	public void setLogOnReload(){ getSessionManager().setLogOnReload(); }

	public void disableLogging(){ getSessionManager().disableLogging(); }

	public boolean isLogging(){ return getSessionManager().isLogging(); }

	public boolean isLoggingExpired(){ return getSessionManager().isLoggingExpired(); }

	public boolean isAlreadyReLogin(){ return getSessionManager().isAlreadyReLogin(); }

	public void setAlreadyReLogin(boolean isReLogin){ getSessionManager().setAlreadyReLogin(isReLogin); }

	public void saveJakpatId(String id){ getSessionManager().saveJakpatId(id); }
}
