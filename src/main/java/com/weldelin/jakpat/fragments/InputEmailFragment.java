/*
 * Asks for an email address, validates it locally, posts it to the server and, on a true status,
 * stores it in the login session and tells the hosting activity. onClick remembers the exact
 * address it sent in sentEmail, which onSuccess writes to the session. A false status only shows a
 * failure toast and keeps the typed text.
 */
package com.weldelin.jakpat.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import com.weldelin.global.helper.fragments.GITFragment;
import com.weldelin.global.helper.network.DataSender;
import com.weldelin.global.helper.network.GITResponseHandler;
import com.weldelin.jakpat.R;
import com.weldelin.jakpat.entities.UserEntity;
import com.weldelin.jakpat.factories.Logger;
import com.weldelin.jakpat.network.entities.PostEmailEntity;
import com.weldelin.jakpat.network.responses.StatusResponse;
import com.weldelin.jakpat.network.senders.EmailSender;

public class InputEmailFragment extends GITFragment implements View.OnClickListener, GITResponseHandler.ResponseListener {

    private OnFragmentInteractionListener listener;
    /**
     * Filters onSuccess so only replies to this fragment's email request are handled.
     */
    private final int EMAIL_REQ_CODE = 23;
    private String sentEmail;

    public InputEmailFragment() {}

    @Override
    public int getLayoutResources() {
        return R.layout.fragment_input_email;
    }

    @Override
    public void afterViews() {
        try{
            query.id(R.id.btn_submit).clicked(this);
        }catch (Exception e){
            Logger.appendLog(app, e);
        }
    }

    @Override
    public void setDataMessage(Bundle data) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement the listener, since onSuccess calls it without a null
        // check.
        if (activity instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) activity;
        } else {
            throw new ClassCastException(activity
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View v) {
        try{
            // Trimmed here; this trimmed text is what is stored on success.
            String email = query.id(R.id.et_email).getText().toString().trim();
            if(isEmail(email)){
                // A new sender is built for each valid submission.
                DataSender<PostEmailEntity> sender = new EmailSender(app);
                PostEmailEntity entity = new PostEmailEntity(email);

                sentEmail = email;
                sender.send(EMAIL_REQ_CODE, entity, this);

            }else{
                query.getEditText().setError(getString(R.string.wrong_email));
            }
        }catch (Exception e){
            Logger.appendLog(app, e);
        }
    }

    private boolean isEmail(String email){
        return TextUtils.isEmpty(email) ? false : Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public void onSuccess(int reqCode, Object data) {
        if(reqCode == EMAIL_REQ_CODE){
            try{
                StatusResponse statusResponse = (StatusResponse) data;
                if(statusResponse.isStatus()){
                    UserEntity entity = app.getLoginSession();
                    // The email that was sent and accepted, whatever the field holds now.
                    entity.setEmail(sentEmail);

                    app.setLoginSession(entity);

                    // The field is emptied only on success, so after a false status the user can
                    // correct the address and resend.
                    query.id(R.id.et_email).text("");
                    Toast.makeText(getActivity(), getString(R.string.success_email), Toast.LENGTH_LONG).show();
                    listener.onFragmentInteraction(true, null);
                }else{
                    Toast.makeText(getActivity(), getString(R.string.failed_email), Toast.LENGTH_LONG).show();
                }

            }catch (Exception e){
                Logger.appendLog(app, e);
            }
        }
    }

    @Override
    public void onError(int reqCode, String cause) {

    }
}
