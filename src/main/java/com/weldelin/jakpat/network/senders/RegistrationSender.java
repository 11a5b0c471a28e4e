package com.weldelin.jakpat.network.senders;

import com.androidquery.AQuery;
import com.weldelin.global.helper.app.GITApplication;
import com.weldelin.global.helper.network.DataSender;
import com.weldelin.global.helper.network.GITRequest;
import com.weldelin.global.helper.network.GITResponseHandler;
import com.weldelin.global.helper.network.ListURLs;
import com.weldelin.jakpat.network.entities.RegistrationEntity;
import com.weldelin.jakpat.network.responses.RegistrationResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationSender extends DataSender<RegistrationEntity> {

    public static final String TAG = RegistrationSender.class.getSimpleName();
    RegistrationEntity entity;
    GITResponseHandler<RegistrationResponse> responseHandler;

    public RegistrationSender(GITApplication app) {
        super(app);
    }

    @Override
    public void send(int reqCode, RegistrationEntity data, GITResponseHandler.ResponseListener listener) throws JSONException {
        this.entity = data;
        responseHandler = new GITResponseHandler<RegistrationResponse>(reqCode, listener, RegistrationResponse.class);

        send(data, responseHandler);
    }

    public void send(RegistrationEntity data, GITResponseHandler responseHandler) throws JSONException {
        String url = new GITRequest.UrlBuilder()
                .setUrl(ListURLs.REGISTER_URL)
                .build();
        JSONObject params = new GITRequest.PostBuilder<RegistrationEntity>()
                .setParams(data)
                .build();
        AQuery query = new AQuery(app);
        query.post(url, params, JSONObject.class, responseHandler);
    }

    @Override
    public void resend() throws JSONException {
        send(entity, responseHandler);
    }
}
