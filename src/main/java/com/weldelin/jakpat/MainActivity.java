/*
 * Hosts the main five-page screen: a ViewPager holds four WebViewFragments, each loading a local
 * HTML file from a private app directory, plus a SettingFragment. Five bottom icons switch between
 * the pages through setContent, which unmarks the old page and resets its icon before it moves the
 * pager and highlights the new one. onActivityResult passes int extras from a finished web screen
 * to a page, reloads the current page after a share, or closes the screen when a required result
 * fails. While the application's disable-button flag is set, back and key events are swallowed.
 * Both update dialogs share one click handler, which tells them apart by a tag on the positive
 * button.
 */
package com.weldelin.jakpat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.weldelin.global.helper.activities.GITActivity;
import com.weldelin.global.helper.fragments.GITFragment;
import com.weldelin.jakpat.adapters.CustomPagerAdapter;
import com.weldelin.jakpat.controller.ui.Controller;
import com.weldelin.jakpat.controller.ui.MainController;
import com.weldelin.jakpat.dialogs.RegisterDialogFragment;
import com.weldelin.jakpat.factories.DialogFactory;
import com.weldelin.jakpat.factories.Logger;
import com.weldelin.jakpat.fragments.SettingFragment;
import com.weldelin.jakpat.fragments.WebViewFragment;
import com.weldelin.jakpat.helpers.JavaScriptInterfaces;

import java.io.File;
import java.util.Set;

public class MainActivity extends GITActivity implements GITFragment.OnFragmentInteractionListener, Controller.ProgressListener, DialogInterface.OnClickListener{
	
	private static final String TAG = MainActivity.class.getSimpleName();
	private ViewPager pager;
	private MainController controller;
	private CustomPagerAdapter adapter;
	/**
	 * Page indexes. They must match the order of the fragments array built in afterViews, and the
	 * first four also index R.array.local_names.
	 */
	public static final int HOME = 0;
	public static final int MY_PAGE = 1;
	public static final int SURVEY = 2;
	public static final int REDEEM = 3;
	public static final int SETTING = 4;
	/**
	 * Request code whose non-OK result closes the activity through finishing().
	 */
	private static final int FORCE_CODE = 18;
	/**
	 * Index of the page last marked current. It starts at 0, so the first setContent unmarks HOME
	 * before it enters the requested page.
	 */
	int pos;
	
	public static final String KEY_PAGE = "page";
	public static final String KEY_REGISTER = "is_register";
	boolean isRegister;
	
	public static final int OPEN_WEB_REQ_CODE = 0xF; //15
	@Override
	public int getLayoutResources() {
		return R.layout.activity_main;
	}

	
	@Override
	public void afterViews() {
		try {
			controller = new MainController(this);
	
			// The click handlers below are named by string, so each string must match its public
			// method name exactly.
			pager = (ViewPager) query.id(R.id.view_pager).getView();
			// home clicked
			query.id(R.id.iv_home).clicked(this, "homeClicked");
			// my page clicked
			query.id(R.id.iv_my_page).clicked(this, "myPageClicked");
			// survey clicked
			query.id(R.id.iv_survey).clicked(this, "surveyClicked");
			// redeem clicked
			query.id(R.id.iv_redeem).clicked(this, "redeemClicked");
			// setting clicked
			query.id(R.id.iv_setting).clicked(this, "settingClicked");
			
			// Array positions are the page constants. Only SETTING is not a WebViewFragment, which
			// is why result handling checks the type before it casts.
			GITFragment[] fragments = {
					WebViewFragment.getInstance(getLocalUrl(HOME), HOME),
					WebViewFragment.getInstance(getLocalUrl(MY_PAGE), MY_PAGE),
					WebViewFragment.getInstance(getLocalUrl(SURVEY), SURVEY),
					WebViewFragment.getInstance(getLocalUrl(REDEEM), REDEEM),
					new SettingFragment()
					};
			adapter = new CustomPagerAdapter(getSupportFragmentManager(), fragments);
			pager.setAdapter(adapter);
			
			// The start page comes from the intent and defaults to MY_PAGE. setContent ignores an
			// out-of-range value, so in that case no page is marked current.
			setContent(getIntent().getIntExtra(KEY_PAGE, MY_PAGE));
			isRegister = getIntent().getBooleanExtra(KEY_REGISTER, false);
			if(isRegister){
				RegisterDialogFragment fragment = new RegisterDialogFragment();
				fragment.show(getSupportFragmentManager(), fragment.getClass().getSimpleName());
				// Clearing the flag on the activity's own intent keeps a later afterViews with the
				// same intent from showing the register dialog again.
				getIntent().putExtra(KEY_REGISTER, false);
			}
		} catch (Exception e) {
			Logger.appendLog(app, e);
		}
	}

	@Override
	protected void onPostResume() {
		try {
			super.onPostResume();
			// The controller is started on every resume. If afterViews failed before creating it,
			// the exception is logged here instead.
			controller.start();
		} catch (Exception e) {
			Logger.appendLog(app, e);
		}
	}
	
	
	@Override
	public void onFragmentInteraction(boolean success, Bundle bundle) {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode == OPEN_WEB_REQ_CODE) {
				// Every extra, KEY_PAGE included, is read as an int (0 when it is not an int),
				// passed as a key and text value to the target page's appendRemoteUrl, and
				// removed. For example, extras page=2 and id=7 pass ("page","2") and ("id","7") to
				// the SURVEY page, which is then shown.
				if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(KEY_PAGE)) {
					int page = data.getIntExtra(KEY_PAGE, -1);
					Set<String> keys = data.getExtras().keySet();
					for (String key : keys) {
						Log.i(TAG, key + " = " + data.getIntExtra(key, 0));
						if(adapter.getItem(page) instanceof WebViewFragment){
							((WebViewFragment) adapter.getItem(page)).appendRemoteUrl(key, ""+data.getIntExtra(key, 0));
						}
						data.removeExtra(key);
					}
					setContent(page);
					
				}

			} else {
				if(requestCode == FORCE_CODE){
					if(resultCode != Activity.RESULT_OK)
						finishing();
				} else if(requestCode == JavaScriptInterfaces.REQ_CODE){
					// returning from a share that a page started: reload the current page
					GITFragment page = adapter.getItem(pos);
					if(page instanceof WebViewFragment){
						((WebViewFragment) page).loadUrl();
					}
					// Re-enables the back button and the keys that the disable flag blocks.
					app.setDisableButton(false);
				} else 
					super.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {
			Logger.appendLog(app, e);
		}
	}
	
	@Override
	public void onBackPressed() {
		try {
			// While buttons are disabled, back does nothing. Away from MY_PAGE, back returns
			// there; on MY_PAGE, a second press within BACK_DELAY is needed.
			if(!app.isDisableButton()){
				if(pager.getCurrentItem() != MY_PAGE )
					setContent(MY_PAGE);
				else {
					// lastBack starts at 0, so the first press always shows the toast. Presses at
					// t and t+1500 ms close the screen, while presses at t and t+2500 ms only
					// restart the window.
					if(System.currentTimeMillis() - lastBack < BACK_DELAY){
						super.onBackPressed();
						// finishing() also clears downloads and may turn off logging, and its
						// isFinishing check skips finish() if super has already finished the
						// activity.
						finishing();
					} else {
						lastBack = System.currentTimeMillis();
						Toast.makeText(this, R.string.double_back_needed, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}  catch (Exception e) {
			Logger.appendLog(app, e);
		}
	}
	
	private static final int BACK_DELAY = 2000;
	long lastBack;
	
	/**
	 * Each tab handler skips setContent when its page is already shown, so that page is not left
	 * and re-entered.
	 */
	public void homeClicked(){
		try {
			if(pager.getCurrentItem() != HOME){
				setContent(HOME);
			}
		} catch (Exception e) {
			Logger.appendLog(app, e);
		}
	}
	
	public void myPageClicked(){
		try {
			if(pager.getCurrentItem() != MY_PAGE){
				setContent(MY_PAGE);
			}
		} catch (Exception e) {
			Logger.appendLog(app, e);
		}
	}
	
	public void surveyClicked(){
		try {
			if(pager.getCurrentItem() != SURVEY){
				setContent(SURVEY);
			}
		} catch (Exception e) {
			Logger.appendLog(app, e);
		}
	}
	
	public void redeemClicked(){
		try {
			if(pager.getCurrentItem() != REDEEM){
				setContent(REDEEM);
			}
		} catch (Exception e) {
			Logger.appendLog(app, e);
		}
	}
	
	public void settingClicked(){
		try {
			if(pager.getCurrentItem() != SETTING){
				setContent(SETTING);
			}
		} catch (Exception e) {
			Logger.appendLog(app, e);
		}
	}
	
	private String getLocalUrl(int pos) {
		String[] localNames = getResources().getStringArray(R.array.local_names);
		
		File f = getDir(getResources().getString(R.string.dir), MODE_PRIVATE);
		
		return "file://" + f.getAbsolutePath() + "/" + localNames[pos] + ".html";
	}

	@Override
	public void progressStatus(int status, String message){
		
	}
	
	private void setContent(int pos){
		// A request outside 0..count-1 is dropped without changing pos. Otherwise the old page is
		// left before the new one is entered, so the old icon is reset before the new one is
		// highlighted.
		if(pos >= 0 && pos < adapter.getCount()){
			leavePosition(this.pos);
			this.pos = pos;
			enterPosition(this.pos);
		}
	}
	
	private void leavePosition(int i) {
		
		// Marks the fragment as no longer current, then restores that tab's normal icon.
		adapter.getItem(i).setCurrent(false);
		
		switch (i ) {
		case HOME:
			query.id(R.id.iv_home).image(R.drawable.home);
			break;
		case MY_PAGE:
			query.id(R.id.iv_my_page).image(R.drawable.my_page);
			break;
		case SURVEY:
			query.id(R.id.iv_survey).image(R.drawable.survey);
			break;
		case REDEEM:
			query.id(R.id.iv_redeem).image(R.drawable.redeem);
			break;
		case SETTING:
			query.id(R.id.iv_setting).image(R.drawable.settings);
			break;

		default:
			break;
		}
		
	}
	
	private void enterPosition(int i) {
		// Moves the pager first, then marks the fragment current and shows the tab's pressed icon.
		pager.setCurrentItem(i);
		adapter.getItem(i).setCurrent(true);
		switch (i ) {
		case HOME:
			query.id(R.id.iv_home).image(R.drawable.home_click);
			break;
		case MY_PAGE:
			query.id(R.id.iv_my_page).image(R.drawable.my_page_click);
			break;
		case SURVEY:
			query.id(R.id.iv_survey).image(R.drawable.survey_click);
			break;
		case REDEEM:
			query.id(R.id.iv_redeem).image(R.drawable.redeem_click);
			break;
		case SETTING:
			query.id(R.id.iv_setting).image(R.drawable.settings_click);
			break;

		default:
			break;
		}
		
	}

	public void finishing(){
		// Clears the download controller and turns logging off only when logging started more than
		// 500 ms ago. It then finishes the activity unless it is already finishing.
		app.getDownloadingController(this, null).clear();
		if(System.currentTimeMillis() -  app.getSessionManager().getStartLogging() >  500L)
			app.disableLogging();
		if (!isFinishing())
			finish();
	}
	/**
	 * This handler and the four key handlers below return true to consume the event while buttons
	 * are disabled. If the check throws, the event falls through to the default handling.
	 */
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		try {
			if (app.isDisableButton())
				return true;
		} catch (Exception e) {
			Logger.appendLog(app, e);
		}
		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		try {
			if (app.isDisableButton())
				return true;
		} catch (Exception e) {
			Logger.appendLog(app, e);
		}
		return super.onKeyMultiple(keyCode, repeatCount, event);
	}

	@Override
	public boolean onKeyShortcut(int keyCode, KeyEvent event) {
		try {
			if (app.isDisableButton())
				return true;
		} catch (Exception e) {
			Logger.appendLog(app, e);
		}
		return super.onKeyShortcut(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		try {
			if (app.isDisableButton())
				return true;
		} catch (Exception e) {
			Logger.appendLog(app, e);
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			if (app.isDisableButton())
				return true;
		} catch (Exception e) {
			Logger.appendLog(app, e);
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * FORCE_UPDATE_DIALOG is the forced dialog, and cancelling it closes the activity. Otherwise
	 * UPDATE_DIALOG is used. The tag is set after show() because AlertDialog creates its buttons
	 * only when shown, and onClick reads the tag to tell the dialogs apart.
	 */
	public void showUpdateDialog(boolean forceUpdate){
		int type;
		AlertDialog alert;
		if(forceUpdate){
			type = DialogFactory.FORCE_UPDATE_DIALOG;
			alert = DialogFactory.createDialog(this, type, this);
			alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					finishing();
				}
			});
		} else {
			type = DialogFactory.UPDATE_DIALOG;
			alert = DialogFactory.createDialog(this, type, this);
		}
		alert.show();
		alert.getButton(DialogInterface.BUTTON_POSITIVE).setTag(type);
	}

	/**
	 * Both update dialogs open the store listing on positive. NOT_CONNECTED_DIALOG closes the
	 * activity on negative.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			// The dialog type comes from the tag that showUpdateDialog puts on the positive
			// button. If a dialog has no Integer tag, this line throws and the click is only
			// logged.
			int id = (Integer) ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).getTag();
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				
				// Both update types open the store: the market: scheme first, then the web listing
				// when no app handles that scheme.
				if(id != DialogFactory.NOT_CONNECTED_DIALOG){
					if(id == DialogFactory.UPDATE_DIALOG){
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("market://details?id="+getPackageName()));
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName()));
							startActivity(intent);
						}
					}else if (id == DialogFactory.FORCE_UPDATE_DIALOG) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("market://details?id="+getPackageName()));
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName()));
							startActivity(intent);
						}
					}
				} 
				break;

			case DialogInterface.BUTTON_NEGATIVE:
				// Negative closes the activity only for NOT_CONNECTED_DIALOG; for the update
				// dialogs it does nothing here.
				if(id == DialogFactory.NOT_CONNECTED_DIALOG){
					finishing();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			Logger.appendLog(app, e);
		}
	}
	
	/**
	 * Returns null until afterViews has created the controller.
	 */
	public MainController getMainController(){
		return controller;
	}
}
