package com.weldelin.jakpat.network.senders;

import com.androidquery.AQuery;
import com.weldelin.global.helper.app.GITApplication;
import com.weldelin.global.helper.network.DataSender;
import com.weldelin.global.helper.network.GITRequest;
import com.weldelin.global.helper.network.GITResponseHandler;
import com.weldelin.global.helper.network.ListURLs;
import com.weldelin.jakpat.network.entities.PhoneNumberEntity;
import com.weldelin.jakpat.network.responses.JakpatIdResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the code the user got by SMS, with the number it was sent to.
 */
public class VerificationCodeSender extends DataSender<PhoneNumberEntity> {

    public static final String TAG = VerificationCodeSender.class.getSimpleName();
    PhoneNumberEntity entity;
    GITResponseHandler<JakpatIdResponse> responseHandler;

    public VerificationCodeSender(GITApplication app) {
        super(app);
    }

    @Override
    public void send(int reqCode, PhoneNumberEntity data, GITResponseHandler.ResponseListener listener) throws JSONException {
        entity = data;
        responseHandler = new GITResponseHandler<JakpatIdResponse>(reqCode, listener, JakpatIdResponse.class);
        send(data, responseHandler);
    }

    private void send(PhoneNumberEntity data, GITResponseHandler responseHandler) throws JSONException {
        String url = new GITRequest.UrlBuilder()
                .setUrl(ListURLs.VERIFY_PHONE_URL)
                .setToken(app.getToken())
                .build();

        JSONObject params = new GITRequest.PostBuilder<PhoneNumberEntity>()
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
