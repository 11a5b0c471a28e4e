/*
 * Stand-in for the Facebook SDK's LoginButton (sign-in service): a plain button that opens the
 * active Session (see com.facebook.Session for the account it signs in) when pressed.
 */
package com.facebook.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

public class LoginButton extends Button implements View.OnClickListener {

    private Fragment fragment;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /**
     * The stand-in signs in without asking for permissions, so they are not kept.
     */
    public void setReadPermissions(String... permissions) {
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Session.openActiveSession(getContext(), fragment, true, null);
    }
}
