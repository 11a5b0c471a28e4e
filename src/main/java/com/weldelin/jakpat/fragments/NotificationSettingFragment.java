/*
 * Binds a notification settings screen in which tapping a row toggles its checkbox, each checkbox
 * change is written to an app-wide setting, and an "all" checkbox is kept in step with the six
 * individual ones. afterViews attaches the listeners before loading the saved values, so loading
 * can pass through onCheckedChanged. After every change, onCheckedChanged recomputes isAllChecked
 * and passes the result to allChecked. Checking "all" turns all six boxes on, but unchecking it
 * never turns any of them off.
 */
package com.weldelin.jakpat.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import com.weldelin.global.helper.fragments.GITFragment;
import com.weldelin.jakpat.R;
import com.weldelin.jakpat.factories.Logger;

public class NotificationSettingFragment extends GITFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener{
	private final String TAG = NotificationSettingFragment.class.getSimpleName();
	@Override
	public int getLayoutResources() {
		return R.layout.fragment_notification_setting;
	}

	@Override
	public void afterViews() {
		try {
			// Each row acts as a larger tap target and only flips its checkbox; the checkbox
			// listener then stores the value.
			query.id(R.id.ll_vibrate).clicked(this);
			query.id(R.id.ll_sound).clicked(this);
			query.id(R.id.ll_all).clicked(this);
			query.id(R.id.ll_home).clicked(this);
			query.id(R.id.ll_my_page).clicked(this);
			query.id(R.id.ll_redeem).clicked(this);
			query.id(R.id.ll_stuff).clicked(this);
			query.id(R.id.cb_vibrate).getCheckBox().setOnCheckedChangeListener(this);
			query.id(R.id.cb_sound).getCheckBox().setOnCheckedChangeListener(this);
			query.id(R.id.cb_home).getCheckBox().setOnCheckedChangeListener(this);
			query.id(R.id.cb_my_page).getCheckBox().setOnCheckedChangeListener(this);
			query.id(R.id.cb_redeem).getCheckBox().setOnCheckedChangeListener(this);
			query.id(R.id.cb_stuff).getCheckBox().setOnCheckedChangeListener(this);
			query.id(R.id.cb_active_all).getCheckBox().setOnCheckedChangeListener(this);
			
			query.id(R.id.cb_vibrate).checked(app.isVibrateEnabled());
			query.id(R.id.cb_sound).checked(app.isSoundEnabled());
			query.id(R.id.cb_home).checked(app.isHomeEnabled());
			query.id(R.id.cb_my_page).checked(app.isMyPageEnabled());
			query.id(R.id.cb_redeem).checked(app.isRedeemEnabled());
			query.id(R.id.cb_stuff).checked(app.isStuffEnabled());
			// Derived from the six boxes that were just loaded, because "all" has no stored
			// setting of its own.
			query.id(R.id.cb_active_all).checked(isAllChecked());
		} catch (Exception e) {
			Logger.appendLog(app, e);
		}
	}

	@Override
	public void setDataMessage(Bundle data) {
		
	}
	
	public void vibrate() {
		boolean checked = !query.id(R.id.cb_vibrate).isChecked();
		query.id(R.id.cb_vibrate).checked(checked);
	}
	
	public void sound() {
		boolean checked = !query.id(R.id.cb_sound).isChecked();
		query.id(R.id.cb_sound).checked(checked);
	}
	
	/**
	 * The "all" row can only turn "all" on, and that in turn runs allChecked(true) through the
	 * checkbox listener.
	 */
	public void all() {
		boolean unchecked = !query.id(R.id.cb_active_all).isChecked();
		if (unchecked) {
			query.id(R.id.cb_active_all).checked(true);
		}
	}
	
	public void home() {
		boolean checked = !query.id(R.id.cb_home).isChecked();
		query.id(R.id.cb_home).checked(checked);
	}
	
	public void page() {
		boolean checked = !query.id(R.id.cb_my_page).isChecked();
		query.id(R.id.cb_my_page).checked(checked);
	}
	
	public void redeem() {
		boolean checked = !query.id(R.id.cb_redeem).isChecked();
		query.id(R.id.cb_redeem).checked(checked);
	}
	
	public void stuff() {
		boolean checked = !query.id(R.id.cb_stuff).isChecked();
		query.id(R.id.cb_stuff).checked(checked);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.ll_vibrate:
				vibrate(); break;
			case R.id.ll_sound:
				sound(); break;
			case R.id.ll_all:
				all(); break;
			case R.id.ll_home:
				home(); break;
			case R.id.ll_my_page:
				page(); break;
			case R.id.ll_redeem:
				redeem(); break;
			case R.id.ll_stuff:
				stuff(); break;
			}
		} catch (Exception e) {
			Logger.appendLog(app, e);
		}
	}
	
	public void vibrateChecked(boolean checked) {
		app.enableVibrate(checked);
	}
	
	public void soundChecked(boolean checked) {
		app.enableSound(checked);
	}
	
	/**
	 * Sets "all" to the given value, and when it is true also checks all six boxes. Each of those
	 * changes fires onCheckedChanged again and saves its setting.
	 */
	public void allChecked(boolean checked) {
		query.id(R.id.cb_active_all).checked(checked);
		if (checked) {
			query.id(R.id.cb_vibrate).checked(true);
			query.id(R.id.cb_sound).checked(true);
			query.id(R.id.cb_home).checked(true);
			query.id(R.id.cb_my_page).checked(true);
			query.id(R.id.cb_redeem).checked(true);
			query.id(R.id.cb_stuff).checked(true);
		}
	}
	
	public void homeChecked(boolean checked) {
		app.enableHome(checked);
	}
	
	public void pageChecked(boolean checked) {
		app.enableMyPage(checked);
	}
	
	public void redeemChecked(boolean checked) {
		app.enableRedeem(checked);
	}
	
	public void stuffChecked(boolean checked) {
		app.enableStuff(checked);
	}
	
	/**
	 * Dispatches a changed box to its setter, then makes "all" match the six boxes. For example,
	 * unchecking "all" while all six are on runs allChecked(false), then isAllChecked() returns
	 * true, so "all" is checked again.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		try {
			switch (buttonView.getId()) {
			case R.id.cb_vibrate:
				vibrateChecked(isChecked); break;
			case R.id.cb_sound:
				soundChecked(isChecked); break;
			case R.id.cb_active_all:
				allChecked(isChecked); break;
			case R.id.cb_home:
				homeChecked(isChecked); break;
			case R.id.cb_my_page:
				pageChecked(isChecked); break;
			case R.id.cb_redeem:
				redeemChecked(isChecked); break;
			case R.id.cb_stuff:
				stuffChecked(isChecked); break;
			}
			// Runs after every change, including nested ones fired by allChecked, so the final
			// state of "all" always matches the six boxes.
			allChecked(isAllChecked());
		} catch (Exception e) {
			Logger.appendLog(app, e);
		}
	}
	
	/**
	 * Returns true only when all six individual boxes are checked, logging the first unchecked box
	 * it finds; the "all" box itself is not examined.
	 */
	private boolean isAllChecked() {
		boolean checked = true;
		if (!query.id(R.id.cb_vibrate).isChecked()) {
			Log.d(TAG,"cb_vibrate false");
			checked=false;
		} else if (!query.id(R.id.cb_sound).isChecked()) {
			Log.d(TAG,"cb_sound false");
			checked=false;
		} else if (!query.id(R.id.cb_home).isChecked()) {
			Log.d(TAG,"cb_home false");
			checked=false;
		} else if (!query.id(R.id.cb_my_page).isChecked()) {
			Log.d(TAG,"cb_my_page false");
			checked=false;
		} else if (!query.id(R.id.cb_redeem).isChecked()) {
			Log.d(TAG,"cb_redeem false");
			checked=false;
		} else if (!query.id(R.id.cb_stuff).isChecked()) {
			Log.d(TAG,"cb_stuff false");
			checked=false;
		}
		
		return checked;
	}

}
