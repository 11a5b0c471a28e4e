package com.weldelin.jakpat.network.senders;

import com.androidquery.AQuery;
import com.weldelin.global.helper.app.GITApplication;
import com.weldelin.global.helper.network.DataSender;
import com.weldelin.global.helper.network.GITRequest;
import com.weldelin.global.helper.network.GITResponseHandler;
import com.weldelin.global.helper.network.ListURLs;
import com.weldelin.jakpat.network.entities.LogEntity;
import com.weldelin.jakpat.network.responses.StatusResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class LogSender extends DataSender<LogEntity> {

    public static final String TAG = LogSender.class.getSimpleName();
    LogEntity entity;
    GITResponseHandler<StatusResponse> responseHandler;

    public LogSender(GITApplication app) {
        super(app);
    }

    @Override
    public void send(int reqCode, LogEntity data, GITResponseHandler.ResponseListener listener) throws JSONException {
        entity = data;
        responseHandler = new GITResponseHandler<StatusResponse>(reqCode, listener,
                StatusResponse.class);

        LogSender.this.send(data, responseHandler);
    }

    protected void send(LogEntity data, GITResponseHandler responseHandler) throws JSONException {
        String url = new GITRequest.UrlBuilder()
                .setUrl(ListURLs.LOG_URL)
                .setToken(app.getToken())
                .build();

        JSONObject params = new GITRequest.PostBuilder<LogEntity>()
                .setParams(data)
                .build();

        AQuery query = new AQuery(app);
        query.post(url, params,
                JSONObject.class, responseHandler);
    }

    @Override
    public void resend() throws JSONException {
        LogSender.this.send(entity, responseHandler);
    }
}
