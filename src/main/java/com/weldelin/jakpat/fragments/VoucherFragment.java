/*
 * Presents sharing, promo-code entry and an optional skip action, with the buttons bound by method
 * name in afterViews. processSkip calls onNext, which notifies the host listener when current, and
 * processPromo shows a PromoDialogFragment as a child dialog. processShare starts a share intent
 * for result under SHARE_REQ_CODE. hideSkip works before or after the view is built: before, it
 * sets a flag that afterViews reads.
 */
package com.weldelin.jakpat.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.weldelin.global.helper.app.ShareProvider;
import com.weldelin.global.helper.fragments.GITFragment;
import com.weldelin.jakpat.R;
import com.weldelin.jakpat.dialogs.PromoDialogFragment;
import com.weldelin.jakpat.factories.Logger;

public class VoucherFragment extends GITFragment {

    private static final String TAG = VoucherFragment.class.getSimpleName();

    OnFragmentInteractionListener listener;

    private static final int SHARE_REQ_CODE = 5;

    /**
     * Set by hideSkip when the view is not yet built; afterViews then hides the skip view instead
     * of binding it.
     */
    boolean hideSkip;

    @Override
    public int getLayoutResources() {
        return R.layout.fragment_voucher;
    }

    @Override
    public void afterViews() {
        // Handlers are bound by their method names as strings, so renaming processShare,
        // processPromo or processSkip breaks these bindings.
        query.id(R.id.iv_share).clicked(this, "processShare");
        query.id(R.id.iv_input_promo).clicked(this, "processPromo");
        if (hideSkip) {
            query.id(R.id.tv_nanti).invisible();
        } else {
            query.id(R.id.tv_nanti).clicked(this, "processSkip");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Share results are only logged; the call to super runs for every request code.
        switch (requestCode) {
            case SHARE_REQ_CODE:
                Log.d(TAG, "SHARE REQ");
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Log.d(TAG, "RESULT OK");
                        break;
                }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setDataMessage(Bundle data) { }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Returns this for chaining. If query already exists, the view is hidden at once; otherwise
     * the flag defers hiding to afterViews.
     */
    public VoucherFragment hideSkip() {
        if (query != null) {
            query.id(R.id.tv_nanti).invisible();
        } else {
            hideSkip = true;
        }
        return this;
    }

    public void onNext() {
        if (listener != null && isCurrent()) {
            listener.onFragmentInteraction(true, null);
        }
    }

    public void processSkip() {
        try {
            onNext();
        }catch(Exception ex) {
            Logger.appendLog(app, ex);
        }
    }

    public void processPromo() {
        try {
            PromoDialogFragment codeDialog = new PromoDialogFragment();
            // Shown through the child fragment manager under the tag promo_code, so the dialog is
            // tied to this fragment's lifecycle.
            codeDialog.show(getChildFragmentManager(), "promo_code");
        }catch(Exception ex) {
            Logger.appendLog(app, ex);
        }
    }

    public void processShare() {
        try {
            // The share intent is built from the current login session.
            Intent shareIntent = ShareProvider.createShareIntent(getActivity(), app.getLoginSession());
            startActivityForResult(shareIntent, SHARE_REQ_CODE);
        } catch (Exception e) {
            Logger.appendLog(app, e);
        }
    }
}
