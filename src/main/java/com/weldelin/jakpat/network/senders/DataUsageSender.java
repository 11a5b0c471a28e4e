package com.weldelin.jakpat.network.senders;

import com.androidquery.AQuery;
import com.weldelin.global.helper.app.GITApplication;
import com.weldelin.global.helper.network.DataSender;
import com.weldelin.global.helper.network.GITRequest;
import com.weldelin.global.helper.network.GITResponseHandler;
import com.weldelin.global.helper.network.ListURLs;
import com.weldelin.jakpat.network.entities.DataUsageEntity;
import com.weldelin.jakpat.network.responses.StatusResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUsageSender extends DataSender<DataUsageEntity> {

    public static final String TAG = DataUsageSender.class.getSimpleName();
    DataUsageEntity entity;
    GITResponseHandler<StatusResponse> responseHandler;

    public DataUsageSender(GITApplication app) {
        super(app);
    }

    @Override
    public void send(int reqCode, DataUsageEntity data, GITResponseHandler.ResponseListener listener) throws JSONException {
        this.entity = data;
        responseHandler = new GITResponseHandler<StatusResponse>(reqCode, listener,
                StatusResponse.class);
        DataUsageSender.this.send(data, responseHandler);
    }

    private void send(DataUsageEntity data, GITResponseHandler responseHandler) throws JSONException {
        String url = new GITRequest.UrlBuilder()
                .setUrl(ListURLs.DATA_USAGE_URL)
                .setToken(app.getToken())
                .build();

        JSONObject params = new GITRequest.PostBuilder<DataUsageEntity>()
                .setParams(data)
                .build();

        AQuery query = new AQuery(app);
        query.post(url, params,
                JSONObject.class, responseHandler);
    }

    @Override
    public void resend() throws JSONException {
        DataUsageSender.this.send(entity, responseHandler);
    }
}
