/*
 * Requests PROFILE_URL with the session token and hands the reply, typed as ProfileResponse, to
 * the listener under reqCode.
 */
package com.weldelin.jakpat.network.loaders;

import com.androidquery.AQuery;
import com.weldelin.global.helper.app.GITApplication;
import com.weldelin.global.helper.network.DataLoader;
import com.weldelin.global.helper.network.GITRequest;
import com.weldelin.global.helper.network.GITResponseHandler;
import com.weldelin.global.helper.network.ListURLs;
import com.weldelin.jakpat.network.responses.ProfileResponse;

import org.json.JSONObject;

public class UserProfileLoader extends DataLoader{

	public UserProfileLoader(GITApplication app) {
		super(app);
	}

	@Override
	public void loadData(int reqCode, GITResponseHandler.ResponseListener listener) {
		GITResponseHandler<ProfileResponse> responseHandler = 
				new GITResponseHandler<ProfileResponse>(reqCode, 
						listener, ProfileResponse.class);
		
		// The token is the only value added to the URL.
		String url = new GITRequest.UrlBuilder()
				.setUrl(ListURLs.PROFILE_URL)
				.setToken(app.getToken())
				.build();
		
		// The call is asynchronous; the listener hears back through responseHandler.
		AQuery query = new AQuery(app);
		query.ajax(url, JSONObject.class, responseHandler);
	}

}
