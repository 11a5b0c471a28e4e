/*
 * Sends the installed version code to the version-check URL and passes the reply, typed as
 * UpdateResponse, to the listener.
 */
package com.weldelin.jakpat.network.loaders;

import com.androidquery.AQuery;
import com.weldelin.global.helper.app.GITApplication;
import com.weldelin.global.helper.network.DataLoader;
import com.weldelin.global.helper.network.GITRequest;
import com.weldelin.global.helper.network.GITResponseHandler;
import com.weldelin.global.helper.network.ListURLs;
import com.weldelin.jakpat.network.responses.UpdateResponse;

import org.json.JSONObject;

/**
 * Check if current installed app already latest version
 * or not
 */
public class AppVersionLoader extends DataLoader{
	private static final String VERSION_CODE = "version_code"; 

	private int versionCode;
	
	public AppVersionLoader(GITApplication app,int versionCode) {
		super(app);
		this.versionCode = versionCode;
	}

	@Override
	public void loadData(int reqCode, GITResponseHandler.ResponseListener listener) {
		GITResponseHandler<UpdateResponse> responseHandler = 
				new GITResponseHandler<UpdateResponse>(reqCode, 
						listener, UpdateResponse.class);
		
		// The session token is attached and the code goes under version_code; for example,
		// versionCode 42 is passed as the string "42".
		String url = new GITRequest.UrlBuilder()
				.setUrl(ListURLs.CHECK_VERSION_URL)
				.setToken(app.getToken())
				.appendUrlQuery(VERSION_CODE, ""+versionCode)
				.build();
		
		// ajax returns at once. The JSON reply reaches the listener later through responseHandler,
		// tagged with reqCode.
		AQuery query = new AQuery(app);
		query.ajax(url, JSONObject.class, responseHandler);
	}

}
