/*
 * Shows the terms page in a WebView and reports acceptance to the host. Tapping btn_terms calls
 * onClickTerms, which forwards to onTermsSuccess, which notifies the OnFragmentInteractionListener
 * captured in onAttach. The notification fires only while that listener is set and this fragment
 * is current.
 */
package com.weldelin.jakpat.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weldelin.global.helper.fragments.GITFragment;
import com.weldelin.jakpat.R;
import com.weldelin.jakpat.factories.Logger;

public class TermsFragment extends GITFragment {

    OnFragmentInteractionListener listener;

    @Override
    public int getLayoutResources() {
        return R.layout.fragment_terms;
    }

    @Override
    public void afterViews() {
        query.id(R.id.btn_terms).clicked(this, "onClickTerms");
        WebView web = (WebView) query.id(R.id.web_view).getView();
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(getString(R.string.terms_url));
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

    public void onTermsSuccess() {
        if (listener != null && isCurrent()) {
            listener.onFragmentInteraction(true, null);
        }
    }

    public void onClickTerms() {
        try {
            onTermsSuccess();
        }catch(Exception ex) {
            // Failures while notifying the host are logged instead of thrown.
            Logger.appendLog(app, ex);
        }
    }
}
