/*
 * Drives a settings screen: afterViews wires each tappable row to onClick and fills in the version
 * label, while refreshContent repaints the email, phone, ID, update and referral rows from the
 * login session held by app. refreshContent runs on onResume and whenever setCurrent(true) makes
 * the fragment current. It also runs after a child screen started with request code CHANGE_CODE
 * returns RESULT_OK, in which case the profile is first reloaded through MainActivity's
 * controller. onClick dispatches by view id to child activities, the store page, a help web page,
 * an email chooser or a full asset reload. The hosting activity must implement
 * OnFragmentInteractionListener, which is held in listener between onAttach and onDetach.
 */
package com.weldelin.jakpat.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.weldelin.global.helper.fragments.GITFragment;
import com.weldelin.jakpat.FragmentActivity;
import com.weldelin.jakpat.MainActivity;
import com.weldelin.jakpat.PhoneOnSettingActivity;
import com.weldelin.jakpat.R;
import com.weldelin.jakpat.RegistrationActivity;
import com.weldelin.jakpat.WebViewActivity;
import com.weldelin.jakpat.entities.UserEntity;
import com.weldelin.jakpat.factories.Logger;

public class SettingFragment extends GITFragment implements View.OnClickListener {

    private static final String TAG = SettingFragment.class.getSimpleName();

    /**
     * Host activity callback, set in onAttach and cleared in onDetach, so the null check in
     * onTermsSuccess skips calls made after detaching.
     */
    OnFragmentInteractionListener listener;

    /**
     * Request code shared by every child screen started for result here; onActivityResult matches
     * it to decide whether to reload the profile.
     */
    private static final int CHANGE_CODE = 20;

    @Override
    public int getLayoutResources() {
        return R.layout.fragment_setting;
    }

    @Override
    public void afterViews() {
        // All bindings share one try block, so an exception on one view id stops the bindings
        // after it and is logged rather than crashing the screen.
        try {
            query.id(R.id.tv_extra_point).clicked(this);
            query.id(R.id.tv_promo_code).clicked(this);
            query.id(R.id.ll_phone_number).clicked(this);
            query.id(R.id.ll_email).clicked(this);
            query.id(R.id.tv_notification).clicked(this);
            query.id(R.id.tv_help).clicked(this);
            query.id(R.id.tv_contact).clicked(this);
            query.id(R.id.tv_reload).clicked(this);
            query.id(R.id.ll_jakpat_id).clicked(this);
            // Inserts the value of app.getAppVersion() into the setting_version format string.
            query.id(R.id.tv_version).text(String.format(getString(R.string.setting_version), app.getAppVersion()));
        }catch(Exception ex) {
            Logger.appendLog(app, ex);
        }
    }

    @Override
    public void setDataMessage(Bundle data) { }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails fast with a descriptive message when the host does not implement the
            // listener interface.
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

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Repaints on every resume, so values changed while this screen was hidden show up
            // when it returns.
            refreshContent();
        }catch(Exception ex) {
            Logger.appendLog(app, ex);
        }
    }

    @Override
    public void setCurrent(boolean current) {
        try {
            super.setCurrent(current);
            // Only the switch to current triggers a repaint; becoming non-current leaves the views
            // as they are.
            if (current) {
                refreshContent();
            }
        }catch(Exception ex) {
            Logger.appendLog(app, ex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch(requestCode) {
            case CHANGE_CODE:
                // A cancelled child screen leaves the profile untouched; only RESULT_OK reloads it
                // through the MainActivity controller and then repaints, which requires the host
                // to be a MainActivity.
                if (resultCode == Activity.RESULT_OK) {
                    ((MainActivity)getActivity()).getMainController().loadProfile();
                    refreshContent();
                }
                break;
            default:
                // Other request codes go to the base class unchanged.
                super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Does nothing until the view exists, so a setCurrent call that arrives before layout changes
     * nothing. When a field is empty, it shows a call-to-action string in black; when set, it
     * shows the stored value in light blue with its change link visible. For example, an empty
     * email shows daftar_email and hides tv_ganti_email.
     */
    private void refreshContent() {
        if (isViewAvailable()) {
            UserEntity entity = app.getLoginSession();
            if (TextUtils.isEmpty(entity.getEmail())) {
                query.id(R.id.tv_email).text(R.string.daftar_email).textColorId(android.R.color.black);
                query.id(R.id.tv_ganti_email).invisible();
            } else {
                query.id(R.id.tv_email).text(entity.getEmail()).textColorId(R.color.light_blue);
                query.id(R.id.tv_ganti_email).visible();
            }

            if (TextUtils.isEmpty(entity.getPhoneNumber())) {
                query.id(R.id.tv_phone_number).text(R.string.verify_phone).textColorId(android.R.color.black);
                query.id(R.id.tv_ganti_phone).invisible();
            } else {
                query.id(R.id.tv_phone_number).text(entity.getPhoneNumber()).textColorId(R.color.light_blue);
                query.id(R.id.tv_ganti_phone).visible();
            }

            if (TextUtils.isEmpty(entity.getJakpatId())) {
                query.id(R.id.tv_jakpat_id).text(R.string.create);
            } else {
                query.id(R.id.tv_jakpat_id).text(entity.getJakpatId());
            }

            // The update row is shown and made clickable only when an update is needed; nothing
            // here hides it again, so once shown it stays for this view.
            if (app.isNeedToUpdateApp()) {
                query.id(R.id.tv_update).visible();
                query.id(R.id.ll_version).clicked(this);
            }

            // The extra-point entry follows the referral status: visible when true, gone and
            // taking no space when false.
            if (entity.getReferral().isStatus()) {
                query.id(R.id.tv_extra_point).visible();
            } else {
                query.id(R.id.tv_extra_point).gone();
            }
        }
    }

    /**
     * Notifies the host with true and no payload, but only while a listener is attached and this
     * fragment is current.
     */
    public void onTermsSuccess() {
        if (listener != null && isCurrent()) {
            listener.onFragmentInteraction(true, null);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.tv_extra_point:
                    moveToActivityFragment(FragmentActivity.MODE_REFERRAL);
                    break;
                case R.id.tv_promo_code:
                    moveToActivityFragment(FragmentActivity.MODE_VOUCHER);
                    break;
                case R.id.ll_phone_number:
                    // Phone editing uses its own activity, still under CHANGE_CODE, so a
                    // successful change reloads the profile.
                    Intent intent = new Intent(getActivity(), PhoneOnSettingActivity.class);
                    startActivityForResult(intent, CHANGE_CODE);
                    break;
                case R.id.ll_email:
                    moveToActivityFragment(FragmentActivity.MODE_EMAIL);
                    break;
                case R.id.ll_jakpat_id:
                    moveToActivityFragment(FragmentActivity.MODE_CREATE_ID);
                    break;
                case R.id.tv_notification:
                    moveToActivityFragment(FragmentActivity.MODE_SETTING);
                    break;
                case R.id.ll_version:
                    try {
                        // Tries the store app's market scheme first; if no activity handles it,
                        // the ActivityNotFoundException branch opens the store's web page for the
                        // same package name.
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                        goToMarket.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException anfe) {
                        Intent goToStoreSite = new Intent(Intent.ACTION_VIEW);
                        goToStoreSite.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()));
                        startActivity(goToStoreSite);
                    }
                    break;
                case R.id.tv_help:
                    intent = new Intent(getActivity(), WebViewActivity.class);
                    // Help opens in WebViewActivity with the help URL resource, an empty previous
                    // page and mode value 4.
                    intent.putExtra(WebViewActivity.KEY_URL, getString(R.string.page_help_url));
                    intent.putExtra(WebViewActivity.KEY_PREV, "");
                    intent.putExtra(WebViewActivity.KEY_MODE, 4);
                    startActivity(intent);
                    break;
                case R.id.tv_contact:
                    Intent sendInt = new Intent(Intent.ACTION_SEND);
                    // The message/rfc822 type offers the chooser only apps that handle email,
                    // prefilled with the contact address and subject.
                    sendInt.setType("message/rfc822");
                    sendInt.putExtra(Intent.EXTRA_EMAIL, new String[] {getResources().getString(R.string.contatc_us_email)});
                    sendInt.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.contatc_us_subject));
                    startActivity(Intent.createChooser(sendInt, getActivity().getString(R.string.hubungi_kami_title)));
                    break;
                case R.id.tv_reload:
                    // Reload flags the reload in the log, resets the stored asset version to zero
                    // and drops the downloading controller. It then restarts at the registration
                    // activity's downloading page and finishes this activity, so Back does not
                    // return here.
                    app.setLogOnReload();
                    app.getSessionManager().setAssetVersion(0);
                    app.setDownloadingController(null);
                    Intent reload = new Intent(getActivity(), RegistrationActivity.class);
                    reload.putExtra(RegistrationActivity.KEY_POSITION, RegistrationActivity.DOWNLOADING_PAGE);
                    getActivity().startActivity(reload);
                    getActivity().finish();
                    break;
                default:
                    break;
            }
        }catch(Exception ex) {
            // Any failure while handling a click is logged and swallowed.
            Logger.appendLog(app, ex);
        }
    }

    /**
     * Opens FragmentActivity in the given mode for result under CHANGE_CODE, so any screen reached
     * this way can trigger a profile reload by returning RESULT_OK.
     */
    private void moveToActivityFragment(int mode) {
        Intent intent = new Intent(getActivity(), FragmentActivity.class);
        intent.putExtra(FragmentActivity.KEY_MODE, mode);
        startActivityForResult(intent, CHANGE_CODE);
    }
}
