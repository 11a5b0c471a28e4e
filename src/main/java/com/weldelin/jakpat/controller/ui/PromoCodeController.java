package com.weldelin.jakpat.controller.ui;

import com.weldelin.global.helper.app.GITApplication;
import com.weldelin.global.helper.network.GITResponseHandler;
import com.weldelin.jakpat.dialogs.PromoDialogFragment;
import com.weldelin.jakpat.network.entities.VoucherEntity;
import com.weldelin.jakpat.network.responses.VoucherResponse;
import com.weldelin.jakpat.network.senders.PromoCodeSender;

/**
 * Exchanges a promo code for points: SUCCESS with the points as text, FAILED with the server's
 * refusal ("wrong-code" for a code it never issued), FAILED with null when it does not answer.
 */
public class PromoCodeController extends Controller implements GITResponseHandler.ResponseListener {

    private static final int VOUCHER_CODE = 40;
    private final GITApplication app;
    private final PromoCodeSender sender;

    public PromoCodeController(PromoDialogFragment fragment, ProgressListener listener) {
        this.listener = listener;
        app = (GITApplication) fragment.getActivity().getApplication();
        sender = new PromoCodeSender(app);
    }

    public void sendPromoCode(String code) {
        VoucherEntity entity = new VoucherEntity();
        entity.setToken(app.getToken());
        entity.setVoucherCode(code);
        entity.setVersionCode(app.getVersionCode());
        publish(START, null);
        sender.send(VOUCHER_CODE, entity, this);
    }

    public void resend() {
        publish(START, null);
        sender.resend();
    }

    @Override
    public void onSuccess(int reqCode, Object data) {
        VoucherResponse response = (VoucherResponse) data;
        if (response.isStatus())
            publish(SUCCESS, String.valueOf(response.getPoint()));
        else
            publish(FAILED, response.getMessage());
    }

    @Override
    public void onError(int reqCode, String msg) {
        publish(FAILED, null);
    }
}
