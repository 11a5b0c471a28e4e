package com.weldelin.jakpat.network.senders;

import com.androidquery.AQuery;
import com.weldelin.global.helper.app.GITApplication;
import com.weldelin.global.helper.network.DataSender;
import com.weldelin.global.helper.network.GITRequest;
import com.weldelin.global.helper.network.GITResponseHandler;
import com.weldelin.global.helper.network.ListURLs;
import com.weldelin.jakpat.network.entities.NetworkStateEntity;
import com.weldelin.jakpat.network.responses.StatusResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkStateSender extends DataSender<NetworkStateEntity> {

    public static final String TAG = NetworkStateSender.class.getSimpleName();
    NetworkStateEntity entity;
    GITResponseHandler<StatusResponse> responseHandler;

    public NetworkStateSender(GITApplication app) {
        super(app);
    }

    @Override
    public void send(int reqCode, NetworkStateEntity data, GITResponseHandler.ResponseListener listener) throws JSONException {
        entity = data;
        responseHandler = new GITResponseHandler<StatusResponse>(reqCode, listener,
                StatusResponse.class);
        send(data,responseHandler);

    }

    private void send(NetworkStateEntity data, GITResponseHandler responseHandler) throws JSONException {
        String url = new GITRequest.UrlBuilder()
                .setUrl(ListURLs.CONNECTION_STATE_URL)
                .setToken(app.getToken())
                .build();
        JSONObject params = new GITRequest.PostBuilder<NetworkStateEntity>()
                .setParams(data)
                .build();
        AQuery query = new AQuery(app);
        query.post(url, params,
                JSONObject.class, responseHandler);

    }

    @Override
    public void resend() throws JSONException {
        NetworkStateSender.this.send(entity, responseHandler);
    }
}
