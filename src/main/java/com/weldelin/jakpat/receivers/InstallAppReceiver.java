package com.weldelin.jakpat.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.weldelin.global.helper.app.GITApplication;
import com.weldelin.global.helper.network.GITResponseHandler;
import com.weldelin.jakpat.factories.Logger;
import com.weldelin.jakpat.network.entities.AppEntity;
import com.weldelin.jakpat.network.senders.InstallUninstallAppSender;

/**
 * Reports each app installed on or removed from the device to the server.
 */
public class InstallAppReceiver extends BroadcastReceiver implements GITResponseHandler.ResponseListener {

	private static final String TAG = InstallAppReceiver.class.getSimpleName();
	private static final int APP_STATUS_CODE = 70;

	@Override
	public void onReceive(Context context, Intent intent) {
		GITApplication app = (GITApplication) context.getApplicationContext();
		try {
			AppEntity entity = new AppEntity();
			entity.setPackageName(intent.getData().getSchemeSpecificPart());
			entity.setStatus(Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
					? AppEntity.STATUS_REMOVED : AppEntity.STATUS_INSTALLED);
			new InstallUninstallAppSender(app).send(APP_STATUS_CODE, entity, this);
		} catch (Exception e) {
			Logger.appendLog(app, e);
		}
	}

	@Override
	public void onSuccess(int reqCode, Object data) {
		Log.d(TAG, "app status sent");
	}

	@Override
	public void onError(int reqCode, String msg) {
		Log.d(TAG, "app status not sent: " + msg);
	}
}
