/*
 * Runs sign-up as a pager of six fragments indexed by the page constants: login, terms, phone
 * input, phone verify, referral voucher and downloading. afterViews picks the start page from the
 * intent and forces the login page in re-login mode. Each successful fragment interaction moves to
 * the page named in the returned bundle, or else to the next page. Phone input is skipped when a
 * phone number is already stored, and the voucher page is skipped when the referral status is
 * false. A position past the last page, or the downloading page once downloading has finished,
 * starts MainActivity and finishes this activity.
 */
package com.weldelin.jakpat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.weldelin.global.helper.activities.GITActivity;
import com.weldelin.global.helper.fragments.GITFragment;
import com.weldelin.jakpat.adapters.CustomPagerAdapter;
import com.weldelin.jakpat.factories.Logger;
import com.weldelin.jakpat.fragments.DownloadingFragment;
import com.weldelin.jakpat.fragments.LoginFragment;
import com.weldelin.jakpat.fragments.PhoneInputFragment;
import com.weldelin.jakpat.fragments.PhoneVerifyFragment;
import com.weldelin.jakpat.fragments.ReferralFragment;
import com.weldelin.jakpat.fragments.TermsFragment;

public class RegistrationActivity extends GITActivity implements GITFragment.OnFragmentInteractionListener{
	
	public static final String KEY_POSITION = "pos";
	/**
	 * These are array indexes, and callers can also pass them through KEY_POSITION. VOUCHER_PAGE
	 * is 4, and DOWNLOADING_PAGE is 5, the last slot.
	 */
	public static final int INPUT_PAGE = 0x00002;
	public static final int VERIFY_PAGE = 0x00003;
	public static final int DOWNLOADING_PAGE = 0x00005;
	public static final int VOUCHER_PAGE = 0x00004;
	public static final String KEY_RE_LOGIN = "re-login";
	private static final int LOGIN_PAGE = 0;
	private static final int TERMS_PAGE = 1;
	public static final String KEY_FROM_NOTIF = "from_notif";
	
	private static final String TAG = RegistrationActivity.class.getCanonicalName();
	
	private ViewPager pager;
	private CustomPagerAdapter adapter;
	private int pos;
	
	private boolean isRegister;
	
	private GITFragment[] fragments;
	@Override
	public int getLayoutResources() {
		return R.layout.activity_registration;
	}

	@Override
	public void afterViews() {
		try {
			// Size 6 covers the highest index, DOWNLOADING_PAGE.
			fragments = new GITFragment[6];
			
			fragments[LOGIN_PAGE] = new LoginFragment();
			fragments[TERMS_PAGE] = new TermsFragment();
			fragments[INPUT_PAGE] = new PhoneInputFragment();
			fragments[VERIFY_PAGE] = new PhoneVerifyFragment();
			fragments[VOUCHER_PAGE] = new ReferralFragment();
			fragments[DOWNLOADING_PAGE] = DownloadingFragment.getInstance(getIntent().getIntExtra(MainActivity.KEY_PAGE, MainActivity.MY_PAGE));
			
			adapter = new CustomPagerAdapter(getSupportFragmentManager(), fragments);
			pager = (ViewPager) findViewById(R.id.view_pager);
			pager.setAdapter(adapter);
			if(getIntent().hasExtra(KEY_RE_LOGIN)){
				pos = LOGIN_PAGE;
				((LoginFragment)fragments[LOGIN_PAGE]).reLogin();
			} else {
				pos = getIntent().getIntExtra(KEY_POSITION, LOGIN_PAGE);
				// isRegister is true only for a fresh start at the login page. It is passed on to
				// MainActivity, which then shows its register dialog.
				isRegister = pos == LOGIN_PAGE;
			}
			setContent(pos);
		} catch (Exception e) {
			Logger.appendLog(app, e);
		}
	}

	@Override
	public void onFragmentInteraction(boolean success, Bundle data) {
		try {
			if(success){
				// Worked path: a login success goes from 0 to 1, and a terms success goes to 2.
				// With a stored phone number, 2 becomes 4; with a false referral status, 4 then
				// becomes 5. Input and voucher can therefore both be skipped in one step.
				if(getIntent().hasExtra(KEY_RE_LOGIN) && pos == LOGIN_PAGE){
					pos = DOWNLOADING_PAGE;
				} else if(data != null && data.containsKey(KEY_POSITION)) {
					pos =  data.getInt(KEY_POSITION);
				} else pos++;
				
				if(pos == INPUT_PAGE && !TextUtils.isEmpty(app.getLoginSession().getPhoneNumber()))
					pos = VOUCHER_PAGE;
				
				if(pos == VOUCHER_PAGE && !app.getLoginSession().getReferral().isStatus()){
					pos = DOWNLOADING_PAGE;
				}
				
				setContent(pos);
			}
		} catch (Exception e) {
			Logger.appendLog(app, e);
		}
	}

	@Override
	public void onBackPressed() {
		try {
			// What back does depends on the visible fragment; on the terms and downloading pages
			// it does nothing.
			GITFragment page = adapter.getItem(pager.getCurrentItem());
			if(page instanceof LoginFragment){
				app.getDownloadingController(this, null).clear();
				super.onBackPressed();
			} else if (page instanceof PhoneInputFragment) {
				((PhoneInputFragment) page).processSkip();
			} else if (page instanceof PhoneVerifyFragment) {
				// Setting pos as well makes the next success continue from INPUT_PAGE.
				setContent(pos = INPUT_PAGE);
			} else if (page instanceof ReferralFragment) {
				((ReferralFragment) page).processSkip();
			}
		} catch (Exception e) {
			Logger.appendLog(app, e);
		}
	}

	public void setContent(int pos){
		if(pos >= 0){
			boolean isFinishDownloading = false;
			// The downloading page is skipped when its fragment reports that downloading has
			// finished.
			if(pos == DOWNLOADING_PAGE)
				isFinishDownloading = ((DownloadingFragment) adapter.getItem(pos)).isFinishDownloading();
			if(pos >= adapter.getCount() || isFinishDownloading){
				toNextPage();
			} else {
				adapter.getItem(pager.getCurrentItem()).setCurrent(false);
				pager.setCurrentItem(pos, false);
				adapter.getItem(pos).setCurrent(true);
			}
		}
	}

	private void toNextPage() {
		Intent main = new Intent(this, MainActivity.class);
		main.putExtra(MainActivity.KEY_REGISTER, isRegister);
		// When opened from a notification, the requested main page is forwarded, and the flags
		// clear any activities above an existing MainActivity. Otherwise MainActivity opens its
		// default page.
		if(getIntent().getBooleanExtra(KEY_FROM_NOTIF, false)) {
			main.putExtra(MainActivity.KEY_PAGE, getIntent().getIntExtra(MainActivity.KEY_PAGE, MainActivity.MY_PAGE));
			main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		startActivity(main);
		// Finishing keeps the registration pages off the back stack.
		finish();
	}
}
