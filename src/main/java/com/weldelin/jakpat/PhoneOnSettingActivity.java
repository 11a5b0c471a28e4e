/*
 * Shows a two-page phone flow in a pager, input first and verification second. Each successful
 * fragment interaction advances one page, and advancing past the last page finishes the activity.
 * Back steps back one page; on the first page it discards the shared PhoneVerificationController
 * instance and then closes.
 */
package com.weldelin.jakpat;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.weldelin.global.helper.activities.GITActivity;
import com.weldelin.global.helper.fragments.GITFragment;
import com.weldelin.jakpat.adapters.CustomPagerAdapter;
import com.weldelin.jakpat.controller.ui.PhoneVerificationController;
import com.weldelin.jakpat.factories.Logger;
import com.weldelin.jakpat.fragments.PhoneInputFragment;
import com.weldelin.jakpat.fragments.PhoneVerifyFragment;

public class PhoneOnSettingActivity extends GITActivity implements GITFragment.OnFragmentInteractionListener{

	private final String TAG = PhoneOnSettingActivity.class.getSimpleName();
	private ViewPager pager;
	private CustomPagerAdapter adapter;
	/**
	 * Each instance of this activity has its own pages.
	 */
	private final GITFragment[] fragments = {
			PhoneInputFragment.getInstance(true),
			new PhoneVerifyFragment()
	};
	private int pos;

	@Override
	public int getLayoutResources() {
		return R.layout.activity_registration;
	}

	@Override
	public void afterViews() {
		try {
			adapter = new CustomPagerAdapter(getSupportFragmentManager(), fragments);
			pager = (ViewPager) findViewById(R.id.view_pager);
			pager.setAdapter(adapter);
			
			pos = 0;
			setContent(pos);
		} catch (Exception e) {
			Logger.appendLog(app, e);
		}
	}

	@Override
	public void onFragmentInteraction(boolean success, Bundle data) {
		if(success){
			try {
				// From page 1, a success calls setContent(2), which equals the page count, so the
				// activity finishes.
				setContent(++pos);
			} catch (Exception e) {
				Logger.appendLog(app, e);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		if(pos > 0)
			setContent(--pos);
		else {
			PhoneVerificationController.destroyInstance();
			super.onBackPressed();
		}
	}

	public void setContent(int pos){
		if(pos >= 0){
			if(pos >= adapter.getCount()){
				finish();
			} else {
				// Unmarks the pager's current item rather than pos, because callers change pos
				// before they call this method.
				adapter.getItem(pager.getCurrentItem()).setCurrent(false);
				pager.setCurrentItem(pos);
				adapter.getItem(pos).setCurrent(true);
			}
		}
	}
}
