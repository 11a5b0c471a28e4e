package com.weldelin.jakpat.network.senders;

import com.androidquery.AQuery;
import com.weldelin.global.helper.app.GITApplication;
import com.weldelin.global.helper.network.DataSender;
import com.weldelin.global.helper.network.GITRequest;
import com.weldelin.global.helper.network.GITResponseHandler;
import com.weldelin.global.helper.network.ListURLs;
import com.weldelin.jakpat.entities.UserEntity;
import com.weldelin.jakpat.network.entities.PhoneNumberEntity;
import com.weldelin.jakpat.network.responses.PhoneNumberResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberSender extends DataSender<PhoneNumberEntity> {

    public static final String TAG = RegistrationSender.class.getSimpleName();
    PhoneNumberEntity entity;
    GITResponseHandler<PhoneNumberResponse> responseHandler;

    public PhoneNumberSender(GITApplication app) {
        super(app);
    }

    @Override
    public void send(int reqCode, PhoneNumberEntity data, GITResponseHandler.ResponseListener listener) throws JSONException {
        entity = data;
        responseHandler = new GITResponseHandler<PhoneNumberResponse>(reqCode, listener,
                PhoneNumberResponse.class);
        send(data, responseHandler);
    }

    public void send(PhoneNumberEntity data, GITResponseHandler responseHandler) throws JSONException {
        String url = new GITRequest.UrlBuilder()
                .setUrl(ListURLs.PHONE_NUMBER_URL)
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

    public void savePhoneNumber() {
        UserEntity userEntity = app.getLoginSession();
        userEntity.setPhoneNumber(entity.getPhoneNumber());
        app.setLoginSession(userEntity);
    }
}
