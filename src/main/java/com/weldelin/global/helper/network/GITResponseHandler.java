/*
 * AQuery JSON callback that converts a successful response into an instance of the given class
 * with Gson and passes it to the listener with the request code. A null response is treated as
 * failure and the status error goes to the listener instead.
 */
package com.weldelin.global.helper.network;

import android.util.Log;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.internal.bind.DateTypeAdapter;

import java.util.Date;

import org.json.JSONObject;

public class GITResponseHandler<T> extends AjaxCallback<JSONObject> {

	private final String TAG = GITResponseHandler.class.getSimpleName();
	private ResponseListener listener;
	/**
	 * JSON keys in snake case map to camel case fields, so a first_name key fills a firstName
	 * field; Date fields use Gson's date adapter.
	 */
	private Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
			.registerTypeAdapter(Date.class, new DateTypeAdapter())
            .create();
	private Class<T> clazz;
    private int reqCode;

    public GITResponseHandler(int reqCode, ResponseListener listener, Class<T> clazz) {
		this.listener = listener;
		this.clazz = clazz;
        this.reqCode = reqCode;
    }

	@Override
	public void callback(String url, JSONObject object, AjaxStatus status) {
		if (object != null) {
			Log.d(TAG, "\n" + url + "\nresponse " + object + "\n");
			// The org.json object is turned back into text and parsed into a Gson tree before
			// binding to clazz.
			T data = gson.fromJson(new JsonParser().parse(object.toString()), clazz);
            listener.onSuccess(reqCode, data);
		} else {
			Log.e(TAG, "\n" + url + "\nerror "
					+ status.getMessage() + "\n");
            // The request code is passed back so one listener can tell apart several pending
            // requests.
            listener.onError(reqCode, status.getError());
		}
	}

	public interface ResponseListener {
        void onSuccess(int reqCode, Object data);
		void onError(int reqCode, String msg);
	}

}
