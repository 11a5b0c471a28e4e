/*
 * Lets the user pick a personal ID, check it with the server, save it and then share it, as a
 * three-step state machine held in pageMode. afterViews starts in check mode when the session
 * allows editing, otherwise straight in share mode. Button clicks send a check or save request
 * depending on the mode, and onSuccess advances the mode on a true status or shows the server's
 * message. refreshView redraws the description and button after every mode change. A successful
 * save writes the new ID, link and edit lock into the login session, and returning from the share
 * screen closes the activity.
 */
package com.weldelin.jakpat.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.weldelin.global.helper.app.ShareProvider;
import com.weldelin.global.helper.fragments.GITFragment;
import com.weldelin.global.helper.network.DataSender;
import com.weldelin.global.helper.network.GITResponseHandler;
import com.weldelin.jakpat.R;
import com.weldelin.jakpat.entities.UserEntity;
import com.weldelin.jakpat.factories.Logger;
import com.weldelin.jakpat.network.entities.JakpatIdEntity;
import com.weldelin.jakpat.network.responses.JakpatIdResponse;
import com.weldelin.jakpat.network.senders.JakpatIdSender;

public class CreateJakpatIdFragment extends GITFragment implements GITResponseHandler.ResponseListener, View.OnTouchListener{

    public static final String TAG = CreateJakpatIdFragment.class.getSimpleName();
    /**
     * Request codes let onSuccess tell the check reply from the save reply, since both senders
     * report to this fragment; SHARE_JAKPAT_ID_CODE marks the share activity result.
     */
    private static final int CHECK_JAKPAT_ID_CODE = 23;
    private static final int SAVE_JAKPAT_ID_CODE = 24;
    private static final int SHARE_JAKPAT_ID_CODE = 25;

    public static final int MODE_CHECK = 0;
    public static final int MODE_SAVE = 1;
    public static final int MODE_SHARE = 2;

    private int pageMode;

    private DataSender checkSender;
    private DataSender saveSender;

    @Override
    public int getLayoutResources() {
        return R.layout.fragment_create_jakpat_id;
    }

    @Override
    public void afterViews() {
        try{

            checkSender = new JakpatIdSender(app, MODE_CHECK);
            saveSender = new JakpatIdSender(app, MODE_SAVE);

            // Handlers are bound by method name string, so these strings must match
            // prosesClickButton and prosesShareButton.
            query.id(R.id.btn_check).clicked(this, "prosesClickButton");
            query.id(R.id.btn_share).clicked(this, "prosesShareButton");

            query.id(R.id.et_jakpat_id).text(app.getLoginSession().getJakpatId());

            if(app.getLoginSession().isJakpatIdEnableEdit()){
                pageMode = MODE_CHECK;
                // Only editable sessions get the text handler, so any edit after a successful
                // check drops back to check mode and the new text must be checked again before
                // saving.
                query.textChanged(this, "onTextChange");
            }else{
                pageMode = MODE_SHARE;
            }

            refreshView();

        }catch (Exception e){
            Logger.appendLog(app, e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try{
            switch (requestCode){
                case SHARE_JAKPAT_ID_CODE:
                    // Any return from the share screen, whatever its resultCode, closes the
                    // hosting activity.
                    getActivity().finish();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }catch (Exception e){
            Logger.appendLog(app, e);
        }
    }

    @Override
    public void setDataMessage(Bundle data) {

    }

    public void onTextChange(){
        try{
            // In share mode the ID is locked, so edits there must not reopen checking.
            if(pageMode != MODE_SHARE){
                pageMode = MODE_CHECK;
                refreshView();
            }
        }catch (Exception e){
            Logger.appendLog(app, e);
        }

    }

    public void prosesClickButton() {
        try{
            switch (pageMode){
                case MODE_CHECK:
                    String checkText = query.id(R.id.et_jakpat_id).getText().toString();

                    if(TextUtils.isEmpty(checkText)){
                        query.getEditText().setError(getString(R.string.empty_jakpat_id));
                    }else if(checkText.toLowerCase().startsWith(getString(R.string.jakpat))){
                        query.getEditText().setError(getString(R.string.jakpat_id_contain_jakpat));
                    } else{
                        JakpatIdEntity entity = new JakpatIdEntity();
                        entity.setJakpatId(checkText);

                        checkSender.send(CHECK_JAKPAT_ID_CODE, entity, this);
                    }
                    break;
                case MODE_SAVE:
                    String saveText = query.id(R.id.et_jakpat_id).getText().toString();

                    if(TextUtils.isEmpty(saveText)){
                        query.getEditText().setError(getString(R.string.empty_jakpat_id));
                    }else{
                        JakpatIdEntity entity = new JakpatIdEntity();
                        entity.setJakpatId(saveText);

                        saveSender.send(SAVE_JAKPAT_ID_CODE, entity, this);
                    }
                    break;
            }

        }catch (Exception e){
            Logger.appendLog(app, e);
        }

    }

    public void prosesShareButton(){
        try{
            Intent shareIntent = ShareProvider.createShareIntent(getActivity(), app.getLoginSession());
            startActivityForResult(shareIntent, SHARE_JAKPAT_ID_CODE);

        }catch (Exception e){
            Logger.appendLog(app, e);
        }
    }

    private void refreshView() {
        switch (pageMode){
            case MODE_CHECK:
                query.id(R.id.tv_desc_create_jakpat_id).text(R.string.create_jakpat_id_desc);
                query.id(R.id.btn_check).text(R.string.check).background(R.drawable.check_button_effect);

                break;
            case MODE_SAVE:
                query.id(R.id.tv_desc_create_jakpat_id).text(R.string.jakpat_id_available);
                query.id(R.id.btn_check).text(R.string.save).background(R.drawable.save_button_effect);

                break;
            case MODE_SHARE:
                query.id(R.id.tv_desc_create_jakpat_id).text(R.string.jakpat_id_ready);
                // Share mode hides the action button and makes onTouch consume every touch on the
                // ID field, so it can no longer be edited by touch.
                query.id(R.id.btn_check).gone();
                query.id(R.id.et_jakpat_id).getEditText().setOnTouchListener(this);

                break;
        }

    }

    @Override
    public void onSuccess(int reqCode, Object data) {
        try{
            switch (reqCode){
                case CHECK_JAKPAT_ID_CODE:
                    JakpatIdResponse response = (JakpatIdResponse) data;

                    if (response.isStatus()) {
                        Log.i(TAG, response.getMessage());
                        // A true status means the ID is available, and the button turns into Save.
                        pageMode = MODE_SAVE;
                        refreshView();

                    }else{
                        if(!TextUtils.isEmpty(response.getMessage())){
                            query.id(R.id.tv_desc_create_jakpat_id).text(response.getMessage());
                        }
                    }

                    break;

                case SAVE_JAKPAT_ID_CODE:
                    JakpatIdResponse saveResponse = (JakpatIdResponse)data;

                    if(saveResponse.isStatus()){
                        Log.i(TAG, saveResponse.getMessage());
                        pageMode = MODE_SHARE;

                        UserEntity entity = app.getLoginSession();
                        entity.setLink(saveResponse.getLink());
                        // Stores the field's text as the ID, alongside the link from the response,
                        // and locks further editing.
                        entity.setJakpatId(query.id(R.id.et_jakpat_id).getText().toString());
                        entity.setJakpatIdEnableEdit(false);
                        app.setLoginSession(entity);

                        refreshView();

                    }else{
                        if(!TextUtils.isEmpty(saveResponse.getMessage())){
                            query.id(R.id.tv_desc_create_jakpat_id).text(saveResponse.getMessage());
                        }
                    }

                    break;
            }
        }catch (Exception e){
            Logger.appendLog(app, e);
        }
    }

    @Override
    public void onError(int reqCode, String cause) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
