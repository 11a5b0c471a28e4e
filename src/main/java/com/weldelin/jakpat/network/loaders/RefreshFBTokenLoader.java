/*
 * Calls FB_TOKEN_CHECK_URL with the session token and passes the reply, typed as
 * RefreshFBTokenResponse, to the listener under reqCode.
 */
package com.weldelin.jakpat.network.loaders;

import com.androidquery.AQuery;
import com.weldelin.global.helper.app.GITApplication;
import com.weldelin.global.helper.network.DataLoader;
import com.weldelin.global.helper.network.GITRequest;
import com.weldelin.global.helper.network.GITResponseHandler;
import com.weldelin.global.helper.network.ListURLs;
import com.weldelin.jakpat.network.responses.RefreshFBTokenResponse;

import org.json.JSONObject;

public class RefreshFBTokenLoader extends DataLoader{

	public RefreshFBTokenLoader(GITApplication app) {
		super(app);
	}

	@Override
	public void loadData(int reqCode, GITResponseHandler.ResponseListener listener) {
		GITResponseHandler<RefreshFBTokenResponse> responseHandler = 
				new GITResponseHandler<RefreshFBTokenResponse>(reqCode, 
						listener, RefreshFBTokenResponse.class);
		
		// The token is the only value added to the URL; no query parameters are appended.
		String url = new GITRequest.UrlBuilder()
				.setUrl(ListURLs.FB_TOKEN_CHECK_URL)
				.setToken(app.getToken())
				.build();
		
		// The reply comes back later through responseHandler, so loadData returns at once.
		AQuery query = new AQuery(app);
		query.ajax(url, JSONObject.class, responseHandler);
	}

}
