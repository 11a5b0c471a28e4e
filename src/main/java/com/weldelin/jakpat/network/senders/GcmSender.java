package com.weldelin.jakpat.network.senders;

import com.androidquery.AQuery;
import com.weldelin.global.helper.app.GITApplication;
import com.weldelin.global.helper.network.DataSender;
import com.weldelin.global.helper.network.GITRequest;
import com.weldelin.global.helper.network.GITResponseHandler;
import com.weldelin.global.helper.network.ListURLs;
import com.weldelin.jakpat.network.entities.GCMRegistrationEntity;
import com.weldelin.jakpat.network.responses.StatusResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmSender extends DataSender<GCMRegistrationEntity> {

    public static final String TAG = GcmSender.class.getSimpleName();
    GCMRegistrationEntity entity;
    GITResponseHandler<StatusResponse> responseHandler;

    public GcmSender(GITApplication app) {
        super(app);
    }

    @Override
    public void send(int reqCode, GCMRegistrationEntity data, GITResponseHandler.ResponseListener listener) throws JSONException {
        entity = data;
        responseHandler = new GITResponseHandler<StatusResponse>(reqCode, listener,
                StatusResponse.class);

        GcmSender.this.send(data, responseHandler);

    }

    private void send(GCMRegistrationEntity data, GITResponseHandler responseHandler) throws JSONException {

        String url = new GITRequest.UrlBuilder()
                .setUrl(ListURLs.GCM_URL)
                .setToken(app.getToken())
                .build();
        JSONObject params = new GITRequest.PostBuilder<GCMRegistrationEntity>()
                .setParams(data)
                .build();
        AQuery query = new AQuery(app);
        query.post(url, params,
                JSONObject.class, responseHandler);

    }

    @Override
    public void resend() throws JSONException {
        GcmSender.this.send(entity, responseHandler);
    }
}
