/*
 * Bridges a WebView page to the app. The page calls send with a bridge name and a message, and
 * send routes it to one of four actions: sharing a survey link, storing survey points, disabling
 * buttons, or skipping the share step. Survey points stay in pointObject until getSurveyPoint
 * reads them once. Sharing starts an intent for result with REQ_CODE, so the host activity
 * receives the outcome.
 */
package com.weldelin.jakpat.helpers;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.weldelin.global.helper.app.GITApplication;
import com.weldelin.global.helper.app.ShareProvider;
import com.weldelin.global.helper.network.GITResponseHandler;
import com.weldelin.jakpat.LocalWebViewActivity;
import com.weldelin.jakpat.behaviour.LoadingBehaviour;
import com.weldelin.jakpat.factories.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptInterfaces implements GITResponseHandler.ResponseListener{
	private static final String TAG = JavaScriptInterfaces.class.getSimpleName();
	private static final String SET_POINT_METHOD = "setSurveyPoint";
	private static final String DISABLE_BUTTON_METHOD = "disableAllButton";
	private static final String SHARE_LINK_METHOD = "shareSurveyLink";
	private static final String SKIP_SHARE_SURVEY = "skipShareSurvey";
	public static final int REQ_CODE = 378;

	private JSONObject pointObject;
	private LoadingBehaviour behaviour;
	private Activity activity;
	private GITApplication app;
	
	public JavaScriptInterfaces(Activity activity,LoadingBehaviour behaviour){
		this.activity = activity;
		this.behaviour = behaviour;
		app = (GITApplication) activity.getApplication();
	}
	
	public void needToRefresh(){
		
	}
	
	public void disableAllButton(){
		app.setDisableButton(true);
	}
	
	/**
	 * Malformed JSON throws before the field is assigned, so the previous points are kept and send
	 * logs the error.
	 */
	public void setSurveyPoint(String points) throws JSONException{
		pointObject = new JSONObject(points);
		Log.i(TAG, "survey point "+pointObject);
	}
	
	/**
	 * This is a one-shot read: the finally block nulls the field after the return value is taken,
	 * so a second call returns null until setSurveyPoint runs again.
	 */
	public JSONObject getSurveyPoint(){
		try{
			return pointObject;
		}finally{
			pointObject = null;
		}
	}
	
	/**
	 * Called from page JavaScript. A bridge name matching none of the four constants is ignored,
	 * and any handler exception is written to the app log rather than reaching the page.
	 */
	@JavascriptInterface
	public void send(String bridge, String message){
		try{
			if(SHARE_LINK_METHOD.equals(bridge)){
				shareSurveyLink(message);
			}else if(SET_POINT_METHOD.equals(bridge)){
				setSurveyPoint(message);
			}else if(DISABLE_BUTTON_METHOD.equals(bridge)){
				disableAllButton();
			}else if(SKIP_SHARE_SURVEY.equals(bridge)){
				skipShareSurvey();
			}
		}catch (Exception e) {
			Logger.appendLog(app, e);
		}
	}
	
	public void skipShareSurvey() {
		// Only a LocalWebViewActivity host handles skipping; with any other activity nothing
		// happens.
		if(activity instanceof LocalWebViewActivity){
			((LocalWebViewActivity)activity).skipShareSurvey();
		}
	}
	
	public void shareSurveyLink(String data) throws JSONException {
		final String title = "Share JakPat";
		
		JSONObject object = new JSONObject(data);
		Log.i(TAG, "isi object share = "+object);
		String message = "JOIN JakPat";
		// Without a string "message" the default text is shared; Html.fromHtml turns markup such
		// as <b>Hi</b> into plain "Hi".
		try {
			message = Html.fromHtml(object.getString("message")).toString();
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		Intent shareApp = ShareProvider.createShareIntent(activity, title, message);
		
		activity.startActivityForResult(shareApp, REQ_CODE);
	}

	@Override
	public void onSuccess(int reqCode, Object data) {
	}

	@Override
	public void onError(int reqCode, String cause) {
		
	}
	
	public void showLoading(){
		behaviour.showLoading();
	}
	
	public void dismissLoading(){
		behaviour.dismissLoading();
	}
}
