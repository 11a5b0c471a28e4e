package com.weldelin.jakpat.network.senders;

import com.androidquery.AQuery;
import com.weldelin.global.helper.app.GITApplication;
import com.weldelin.global.helper.network.DataSender;
import com.weldelin.global.helper.network.GITRequest;
import com.weldelin.global.helper.network.GITResponseHandler;
import com.weldelin.global.helper.network.ListURLs;
import com.weldelin.jakpat.network.entities.VoucherEntity;
import com.weldelin.jakpat.network.responses.VoucherResponse;

import org.json.JSONObject;

public class PromoCodeSender extends DataSender<VoucherEntity> {

    private static final String TAG = PromoCodeSender.class.getSimpleName();

    VoucherEntity entity;
    GITResponseHandler<VoucherResponse> responseHandler;

    public PromoCodeSender(GITApplication app) {
        super(app);
    }

    @Override
    public void send(int reqCode, VoucherEntity data, GITResponseHandler.ResponseListener listener) {
        this.entity = data;
        responseHandler = new GITResponseHandler<VoucherResponse>(reqCode, listener, VoucherResponse.class);
        send(data, responseHandler);
    }

    public void send(VoucherEntity data, GITResponseHandler responseHandler) {
        String url = new GITRequest.UrlBuilder()
                .setUrl(ListURLs.EXCHANGE_VOUCHER_URL)
                .setToken(app.getToken())
                .appendUrlQuery("voucher_code", data.getVoucherCode())
                .appendUrlQuery("version_code", data.getVersionCode() + "")
                .build();

        AQuery query = new AQuery(app);
        query.ajax(url, JSONObject.class, responseHandler);
    }

    @Override
    public void resend() {
        send(entity, responseHandler);
    }
}
