package com.weldelin.jakpat.network.senders;

import com.androidquery.AQuery;
import com.weldelin.global.helper.app.GITApplication;
import com.weldelin.global.helper.network.DataSender;
import com.weldelin.global.helper.network.GITRequest;
import com.weldelin.global.helper.network.GITResponseHandler;
import com.weldelin.global.helper.network.ListURLs;
import com.weldelin.jakpat.network.entities.LocationEntity;
import com.weldelin.jakpat.network.responses.StatusResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationSender extends DataSender<LocationEntity> {

    public static final String TAG = LocationSender.class.getSimpleName();
    LocationEntity entity;
    GITResponseHandler<StatusResponse> responseHandler;

    public LocationSender(GITApplication app) {
        super(app);
    }

    @Override
    public void send(int reqCode, LocationEntity data, GITResponseHandler.ResponseListener listener) throws JSONException {
        this.entity = data;
        responseHandler = new GITResponseHandler<StatusResponse>(reqCode, listener,
                StatusResponse.class);

        send(data, responseHandler);
    }

    private void send(LocationEntity data, GITResponseHandler responseHandler) throws JSONException {

        String url = new GITRequest.UrlBuilder()
                .setUrl(ListURLs.UPDATE_LOCATION_URL)
                .setToken(app.getToken())
                .build();

        JSONObject params = new GITRequest.PostBuilder<LocationEntity>()
                .setParams(data)
                .build();

        AQuery query = new AQuery(app);
        query.post(url, params,
                JSONObject.class, responseHandler);

    }

    @Override
    public void resend() throws JSONException {
        send(entity, responseHandler);
    }
}
