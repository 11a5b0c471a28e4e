package com.weldelin.jakpat.network.senders;

import com.androidquery.AQuery;
import com.weldelin.global.helper.app.GITApplication;
import com.weldelin.global.helper.network.DataSender;
import com.weldelin.global.helper.network.GITRequest;
import com.weldelin.global.helper.network.GITResponseHandler;
import com.weldelin.global.helper.network.ListURLs;
import com.weldelin.jakpat.network.entities.PostEmailEntity;
import com.weldelin.jakpat.network.responses.StatusResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailSender extends DataSender<PostEmailEntity> {

    public static final String TAG = EmailSender.class.getSimpleName();
    PostEmailEntity entity;
    GITResponseHandler<StatusResponse> responseHandler;

    public EmailSender(GITApplication app) {
        super(app);
    }

    @Override
    public void send(int reqCode, PostEmailEntity data, GITResponseHandler.ResponseListener listener) throws JSONException {
        this.entity = data;
        responseHandler = new GITResponseHandler<StatusResponse>(reqCode, listener,
                StatusResponse.class);
        send(data, responseHandler);
    }

    protected void send(PostEmailEntity data, GITResponseHandler responseHandler) throws JSONException {
        String url = new GITRequest.UrlBuilder()
                .setUrl(ListURLs.EMAIL_URL)
                .setToken(app.getToken())
                .build();

        JSONObject params = new GITRequest.PostBuilder<PostEmailEntity>()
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
