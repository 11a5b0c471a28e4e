package com.weldelin.jakpat.network.senders;

import com.androidquery.AQuery;
import com.weldelin.global.helper.app.GITApplication;
import com.weldelin.global.helper.network.DataSender;
import com.weldelin.global.helper.network.GITRequest;
import com.weldelin.global.helper.network.GITResponseHandler;
import com.weldelin.global.helper.network.ListURLs;
import com.weldelin.jakpat.network.entities.ListAppEntity;
import com.weldelin.jakpat.network.responses.StatusResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class InstalledAppSender extends DataSender<ListAppEntity> {

    public static final String TAG = InstalledAppSender.class.getSimpleName();
    ListAppEntity entity;
    GITResponseHandler<StatusResponse> responseHandler;

    public InstalledAppSender(GITApplication app) {
        super(app);
    }

    @Override
    public void send(int reqCode, ListAppEntity data, GITResponseHandler.ResponseListener listener) throws JSONException {
        entity = data;
        responseHandler = new GITResponseHandler<StatusResponse>(reqCode, listener,
                StatusResponse.class);
        send(data, responseHandler);
    }

    private void send(ListAppEntity data, GITResponseHandler responseHandler) throws JSONException {
        String url = new GITRequest.UrlBuilder()
                .setUrl(ListURLs.INSTALLED_APP_URL)
                .setToken(app.getToken())
                .build();
        JSONObject params = new GITRequest.PostBuilder<ListAppEntity>()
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
