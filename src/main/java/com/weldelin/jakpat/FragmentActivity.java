/*
 * Shows one screen, picked by an integer mode passed in the launching intent, as the only fragment
 * in the container view, and closes the activity once it is no longer needed. afterViews reads the
 * mode, sends home-button clicks to this activity, and asks generateFragment for the page.
 * generateFragment also sets the analytics screen name and the title text. A missing or unknown
 * mode yields no fragment and closes the activity at once. A fragment that reports success through
 * onFragmentInteraction, or a tap on the home button, also finishes it.
 */
package com.weldelin.jakpat;

import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.weldelin.global.helper.activities.GITActivity;
import com.weldelin.global.helper.fragments.GITFragment;
import com.weldelin.jakpat.factories.Logger;
import com.weldelin.jakpat.fragments.CreateJakpatIdFragment;
import com.weldelin.jakpat.fragments.InputEmailFragment;
import com.weldelin.jakpat.fragments.NotificationSettingFragment;
import com.weldelin.jakpat.fragments.ReferralFragment;
import com.weldelin.jakpat.fragments.VoucherFragment;

public class FragmentActivity extends GITActivity implements GITFragment.OnFragmentInteractionListener,
        View.OnClickListener
{
    protected static final String TAG = FragmentActivity.class.getSimpleName();
    /**
     * Intent extra key that holds one of the MODE_ values below; callers must store an int, since
     * afterViews reads it with getIntExtra.
     */
    public static final String KEY_MODE = "mode";
    public static final int MODE_VOUCHER = 1;
    public static final int MODE_EMAIL = 2;
    public static final int MODE_SETTING = 3;
    public static final int MODE_CREATE_ID = 4 ;
    public static final int MODE_REFERRAL = 5;

    @Override
    public int getLayoutResources()
    {
        return R.layout.activity_fragment;
    }

    @Override
    public void afterViews()
    {
        try
        {
            // -1 is used when the extra is absent; it matches no MODE_ case, so generateFragment
            // returns null and the activity finishes.
            int mode = getIntent().getIntExtra(KEY_MODE, -1);
            query.id(R.id.ll_home_button).clicked(this);

            GITFragment fragment = generateFragment(mode);
            // Null means the mode was not recognised, so nothing is put in the container.
            if (fragment == null)
                finish();
            else
            {
                // The one page shown is the current page.
                fragment.setCurrent(true);
                // replace rather than add keeps this fragment as the only one in R.id.container.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, fragment)
                        .commit();
            }
        }
        catch (Exception ex)
        {
            Logger.appendLog(app, ex);
        }
    }

    /**
     * For a known mode, sets the tracker's screen name to the fragment's class name, sets the
     * title view's text and returns a new fragment; for any other value it changes neither and
     * returns null.
     */
    private GITFragment generateFragment(int mode)
    {
        GITFragment fragment = null;
        switch (mode)
        {
            case MODE_VOUCHER:
                app.getAnalyticsTracker().setScreenName(VoucherFragment.class.getSimpleName());
                query.id(R.id.tv_title).text(R.string.voucher_title);
                // Only the voucher and referral pages call hideSkip; the other three are created
                // as they are.
                fragment = new VoucherFragment().hideSkip();
                break;

            case MODE_EMAIL:
                app.getAnalyticsTracker().setScreenName(InputEmailFragment.class.getSimpleName());
                query.id(R.id.tv_title).text(R.string.email_title);
                fragment = new InputEmailFragment();
                break;

            case MODE_SETTING:
                app.getAnalyticsTracker().setScreenName(NotificationSettingFragment.class.getSimpleName());
                query.id(R.id.tv_title).text(R.string.setting_notification);
                fragment = new NotificationSettingFragment();
                break;

            case MODE_CREATE_ID:
                app.getAnalyticsTracker().setScreenName(CreateJakpatIdFragment.class.getSimpleName());
                query.id(R.id.tv_title).text(R.string.user_id);
                fragment = new CreateJakpatIdFragment();
                break;

            case MODE_REFERRAL:
                app.getAnalyticsTracker().setScreenName(ReferralFragment.class.getSimpleName());
                query.id(R.id.tv_title).text(R.string.tahu_jakpat_dari_teman);
                fragment = new ReferralFragment().hideSkip();
                break;
        }
        return fragment;
    }

    @Override
    public void onFragmentInteraction(boolean success, Bundle args)
    {
        // A false result leaves the activity open on the same fragment.
        if(success)
        {
            try
            {
                finish();
            }
            catch (Exception ex)
            {
                Logger.appendLog(app, ex);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Only the home button is handled; clicks from other ids do nothing.
        switch (v.getId())
        {
            case R.id.ll_home_button:
                back();
                break;
        }
    }

    public void back()
    {
        finish();
    }
}
