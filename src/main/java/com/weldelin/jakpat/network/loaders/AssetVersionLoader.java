/*
 * Sends the current asset version to the asset URL and hands the reply, typed as AssetResponse, to
 * the listener.
 */
package com.weldelin.jakpat.network.loaders;

import com.androidquery.AQuery;
import com.weldelin.global.helper.app.GITApplication;
import com.weldelin.global.helper.network.DataLoader;
import com.weldelin.global.helper.network.GITRequest;
import com.weldelin.global.helper.network.GITResponseHandler;
import com.weldelin.global.helper.network.ListURLs;
import com.weldelin.jakpat.R;
import com.weldelin.jakpat.network.responses.AssetResponse;

import org.json.JSONObject;

/**
 * Check if current asset already latest version
 * or not
 */
public class AssetVersionLoader extends DataLoader{

	/**
	 * This value is sent as the asset_version query parameter.
	 */
	int assetVersion;
	
	public AssetVersionLoader(GITApplication app,int assetVersion) {
		super(app);
		this.assetVersion = assetVersion;
	}

	@Override
	public void loadData(int reqCode, GITResponseHandler.ResponseListener listener) {
		GITResponseHandler<AssetResponse> responseHandler = 
				new GITResponseHandler<AssetResponse>(reqCode, 
						listener, AssetResponse.class);
		
		// Unlike the other loaders, the base URL comes from the web_base_url string resource and
		// no session token is added.
		String url = new GITRequest.UrlBuilder(app.getString(R.string.web_base_url))
				.setUrl(ListURLs.ASSET_URL)
				.appendUrlQuery("asset_version", ""+assetVersion)
				.build();
		
		// The request is asynchronous, so loadData returns before the reply arrives through
		// responseHandler.
		AQuery query = new AQuery(app);
		query.ajax(url, JSONObject.class, responseHandler);
	}

}
