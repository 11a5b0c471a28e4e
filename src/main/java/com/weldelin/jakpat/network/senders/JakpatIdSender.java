package com.weldelin.jakpat.network.senders;

import com.androidquery.AQuery;
import com.weldelin.global.helper.app.GITApplication;
import com.weldelin.global.helper.network.DataSender;
import com.weldelin.global.helper.network.GITRequest;
import com.weldelin.global.helper.network.GITResponseHandler;
import com.weldelin.global.helper.network.ListURLs;
import com.weldelin.jakpat.network.entities.JakpatIdEntity;
import com.weldelin.jakpat.network.responses.JakpatIdResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class JakpatIdSender extends DataSender<JakpatIdEntity> {

    public static final int MODE_CHECK = 0;
    public static final int MODE_SAVE = 1;
    public static final String TAG = JakpatIdSender.class.getSimpleName();
    JakpatIdEntity entity;
    GITResponseHandler<JakpatIdResponse> responseHandler;
    String url;

    public JakpatIdSender(GITApplication app, int mode) {
        super(app);
        if (mode == MODE_SAVE) {
            url = ListURLs.SAVE_JAKPAT_ID;
        } else {
            url = ListURLs.CHECK_JAKPAT_ID;
        }
    }

    @Override
    public void send(int reqCode, JakpatIdEntity data, GITResponseHandler.ResponseListener listener) throws JSONException {
        this.entity = data;
        responseHandler = new GITResponseHandler<JakpatIdResponse>(reqCode, listener, JakpatIdResponse.class);
        send(data, responseHandler);
    }

    private void send(JakpatIdEntity data, GITResponseHandler responseHandler) throws JSONException {
        String url = new GITRequest.UrlBuilder()
                .setUrl(this.url)
                .setToken(app.getToken())
                .build();

        JSONObject params = new GITRequest.PostBuilder<JakpatIdEntity>()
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
