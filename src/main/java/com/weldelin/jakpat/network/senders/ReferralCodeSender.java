package com.weldelin.jakpat.network.senders;

import com.androidquery.AQuery;
import com.weldelin.global.helper.app.GITApplication;
import com.weldelin.global.helper.network.DataSender;
import com.weldelin.global.helper.network.GITRequest;
import com.weldelin.global.helper.network.GITResponseHandler;
import com.weldelin.global.helper.network.ListURLs;
import com.weldelin.jakpat.network.entities.ReferralEntity;
import com.weldelin.jakpat.network.responses.JakpatIdResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferralCodeSender extends DataSender<ReferralEntity> {

    public static final String TAG = ReferralCodeSender.class.getSimpleName();
    ReferralEntity entity;
    GITResponseHandler<JakpatIdResponse> responseHandler;

    public ReferralCodeSender(GITApplication app) {
        super(app);
    }

    @Override
    public void send(int reqCode, ReferralEntity data, GITResponseHandler.ResponseListener listener) throws JSONException {
        this.entity = data;
        responseHandler = new GITResponseHandler<JakpatIdResponse>(reqCode, listener, JakpatIdResponse.class);
        send(data, responseHandler);
    }

    private void send(ReferralEntity data, GITResponseHandler responseHandler) throws JSONException {
        String url = new GITRequest.UrlBuilder()
                .setUrl(ListURLs.REFERRAL)
                .setToken(app.getToken())
                .build();

        JSONObject params = new GITRequest.PostBuilder<ReferralEntity>()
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
