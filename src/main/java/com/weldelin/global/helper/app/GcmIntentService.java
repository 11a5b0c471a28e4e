package com.weldelin.global.helper.app;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.weldelin.jakpat.MainActivity;
import com.weldelin.jakpat.R;
import com.weldelin.jakpat.RegistrationActivity;
import com.weldelin.jakpat.WebViewActivity;
import com.weldelin.jakpat.factories.Logger;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {
    private final String TAG = GcmIntentService.class.getSimpleName();
    
	public static final int TAG_HOME_NOTIF_ID = 0;
	public static final int TAG_MY_PAGE_NOTIF_ID = 1;
	public static final int TAG_SURVEY_NOTIF_ID = 2;
	public static final int TAG_SHOPPING_NOTIF_ID = 3;
	public static final int TAG_CHARITY_NOTIF_ID = 4;
	public static final int TAG_COUPON_NOTIF_ID = 5;
    public static final int TAG_SETTING_NOTIF_ID = 6;

    public static final String PAGE_HOME = "home";
    public static final String PAGE_MY_PAGE = "my_page";
    public static final String PAGE_WEB_VIEW = "web_view";
    public static final String PAGE_SURVEY = "survey";
    public static final String PAGE_SHOPPING = "shopping";
    public static final String PAGE_CHARITY = "charity";
    public static final String PAGE_COUPON = "coupon";
    public static final String PAGE_SETTING = "setting";

    private NotificationManager notificationManager;
    private GITApplication app;

	public GcmIntentService() {
		super("JakPat GCM");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if(app == null)
			app = (GITApplication) getApplication();

		try {
			Bundle extras = intent.getExtras();
            Log.i(TAG, "Received Notification: " + extras);
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
			String messageType = gcm.getMessageType(intent);

			if (!extras.isEmpty()) {
				// Send-error and deleted message types are received but produce no notification.
				if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {

				} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {

				} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    String activity = extras.getString("activity");
                    String scheme = extras.getString("scheme");
                    String photo = extras.getString("photo");
                    String message = extras.getString("message");
                    String user_id = extras.getString("user_id");
                    String data = extras.getString("data");

                    // An empty "activity" extra means the push carries a URI in "scheme" and opens
                    // it through an implicit VIEW intent. Otherwise "activity" names an in-app
                    // page.
                    if (TextUtils.isEmpty(activity)) {

                        showNotificationWithScheme(scheme, photo, message, user_id, data);

                    } else {

                        showNotification(activity, photo, message, user_id, data);
                    }
				}
			}
		} catch (Exception e) {
			// Any failure while building or posting a notification is logged here, and the message
			// is dropped.
			Logger.appendLog(app, e);
		} finally {
			// In finally so completeWakefulIntent runs for every intent, including when handling
			// throws or the message type is ignored.
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		}
	}

    /**
     * This path ignores the per-page toggles and the sound and vibrate settings. It always adds
     * both defaults.
     */
    private void showNotificationWithScheme(String scheme, String photo, String message, String user_id, String data) {

        Log.i(TAG, scheme + "\n" + photo + "\n" + message + "\n" + user_id + "\n" + data);

        NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent;
        PendingIntent contentIntent;

        Bitmap bitmap = null;
        if (photo != null) {
            bitmap = getBitmapFromURL(photo);
        }

        notificationIntent = new Intent(Intent.ACTION_VIEW);
        notificationIntent.setData(Uri.parse(scheme));
        notificationIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        addAdditionalData(notificationIntent, data);

        // Request code 2 and FLAG_UPDATE_CURRENT are shared by both paths. A new notification
        // overwrites the extras of any pending intent still held by an older one.
        contentIntent = PendingIntent.getActivity(getApplicationContext(), 2, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(bitmap)
                .setAutoCancel(true);

        Notification notification = builder.build();
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // Every notification uses the same id, so a new push replaces the one already shown
        // instead of stacking.
        notifyManager.notify(GcmIntentService.TAG_SURVEY_NOTIF_ID, notification);
    }

    private void showNotification(String activity, String photo, String message, String user_id, String data) {
        Log.i(TAG, activity + "\n" + photo + "\n" + message + "\n" + user_id + "\n" + data);

        // Skip pages whose notifications the user has turned off
        if ( (activity.equals(PAGE_HOME) && !app.isHomeEnabled())
                || (activity.equals(PAGE_MY_PAGE) && !app.isMyPageEnabled())
                || ( (activity.equals(PAGE_CHARITY) || activity.equals(PAGE_SHOPPING)) && !app.isRedeemEnabled())
                || (activity.equals(PAGE_COUPON) && !app.isStuffEnabled())) {

            return;
        }

        if (notificationManager == null)
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent;
        PendingIntent contentIntent;

        Bitmap bitmap = null;
        // onHandleIntent runs on the IntentService worker thread, so this blocking download is
        // allowed here.
        if (photo != null) {
            bitmap = getBitmapFromURL(photo);
        }

        if (activity.equals(PAGE_WEB_VIEW)) {
            notificationIntent = new Intent(getApplicationContext(), WebViewActivity.class)
                    .putExtra(WebViewActivity.KEY_FROM_NOTIF, true)
                    .putExtra(WebViewActivity.KEY_PREV, "");
        } else {
            notificationIntent = new Intent(getApplicationContext(), RegistrationActivity.class)
                    .putExtra(RegistrationActivity.KEY_FROM_NOTIF, true)
                    .putExtra(MainActivity.KEY_PAGE, getPageNumberFromText(activity));
            // Only logged-in users are sent to the downloading page.
            if (app.isLogin())
                notificationIntent.putExtra(RegistrationActivity.KEY_POSITION, RegistrationActivity.DOWNLOADING_PAGE);
        }

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        addAdditionalData(notificationIntent, data);

        contentIntent = PendingIntent.getActivity(getApplicationContext(), 2, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(bitmap)
                .setAutoCancel(true);

        Notification notification = builder.build();
        if(app.isSoundEnabled())
            notification.defaults |= Notification.DEFAULT_SOUND;
        if(app.isVibrateEnabled())
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        notificationManager.notify(GcmIntentService.TAG_SURVEY_NOTIF_ID, notification);
    }

	/**
	 * Maps page names to MainActivity's tabs: home to HOME, survey to SURVEY, shopping, charity and
	 * coupon to REDEEM, setting to SETTING. my_page and any unrecognised name fall through to
	 * MY_PAGE.
	 */
	private int getPageNumberFromText(String pageName) {

        int currentPage;

		if (PAGE_HOME.equals(pageName)) {
			currentPage = MainActivity.HOME;
		} else if (PAGE_SURVEY.equals(pageName)) {
			currentPage = MainActivity.SURVEY;
		} else if (PAGE_SHOPPING.equals(pageName) || PAGE_CHARITY.equals(pageName)
                    || PAGE_COUPON.equals(pageName)) {
			currentPage = MainActivity.REDEEM;
        } else if (PAGE_SETTING.equals(pageName)){
            currentPage = MainActivity.SETTING;
		} else
			currentPage = MainActivity.MY_PAGE;

		return currentPage;
	}

    private void addAdditionalData(Intent notificationIntent, String data) {
        if (data != null) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                Iterator<String> iterator = jsonObject.keys();
                String key;

                while (iterator.hasNext()) {
                    key = iterator.next();
                    // A nonzero int is sent as an int extra, and anything else non-empty as a
                    // string. For {"id":7,"r":3.7,"n":0,"t":""} this gives id=7 and r=3 as ints,
                    // n="0" as a string, and t is dropped. A numeric string such as "5" also
                    // becomes an int.
                    if (jsonObject.optInt(key) != 0) {
                        Log.i(TAG, key + "," + jsonObject.getInt(key));
                        notificationIntent.putExtra(key, jsonObject.getInt(key));
                    } else if (!jsonObject.optString(key).equals("")){
                        Log.i(TAG, key + "," + jsonObject.getString(key));
                        notificationIntent.putExtra(key, jsonObject.getString(key));
                    }
                }
            } catch (JSONException je) {
                // Malformed JSON adds nothing, but any pairs already put before the parse failure
                // stay on the intent.
                je.printStackTrace();
            }
        }
    }

    private static Bitmap getBitmapFromURL(String strURL) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null on any I/O failure, so the notification is posted without a large icon.
        return bitmap;
    }
}
