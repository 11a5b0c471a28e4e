/*
 * Fills a list with the activities that accept a plain-text ACTION_SEND and draws each as a
 * ShareMenuItem. The list shows nothing until loadData has run. loadData queries the package
 * manager and keeps the two packages named in the constants aside. It then refreshes the list and
 * hands those two to the listener, null when not found. The listener is the same activity that
 * built the adapter.
 */
package com.weldelin.jakpat.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.weldelin.jakpat.items.ShareMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the apps that take shared text. Facebook and Twitter are not listed: they are handed to
 * the listener, which gives them buttons of their own.
 */
public class ShareItemAdapter extends BaseAdapter {

    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static final String TWITTER_PACKAGE = "com.twitter.android";

    private final Activity activity;
    private final ShareItemListener listener;
    private final List<ResolveInfo> items = new ArrayList<ResolveInfo>();

    /**
     * The type bound makes the activity implement ShareItemListener, so one argument serves as
     * both context and listener.
     */
    public <A extends Activity & ShareItemListener> ShareItemAdapter(A activity) {
        this.activity = activity;
        this.listener = activity;
    }

    public void loadData() {
        PackageManager pm = activity.getPackageManager();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo fbInfo = null;
        ResolveInfo twitInfo = null;
        // Clearing first keeps repeated loadData calls from duplicating entries.
        items.clear();
        // Each matching activity is one entry; if a set-aside package has several, only the last
        // one found is handed on.
        for (ResolveInfo info : pm.queryIntentActivities(send, 0)) {
            String packageName = info.activityInfo.packageName;
            if (FACEBOOK_PACKAGE.equals(packageName)) {
                fbInfo = info;
            } else if (TWITTER_PACKAGE.equals(packageName)) {
                twitInfo = info;
            } else {
                items.add(info);
            }
        }
        notifyDataSetChanged();
        // The listener is called after the list has been refreshed.
        listener.onReceiveInfo(fbInfo, twitInfo);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ResolveInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a ShareMenuItem; anything else is replaced by
        // a new one.
        ShareMenuItem item = convertView instanceof ShareMenuItem ? (ShareMenuItem) convertView
                : new ShareMenuItem(activity);
        item.bind(getItem(position));
        return item;
    }

    public interface ShareItemListener {
        void onReceiveInfo(ResolveInfo fbInfo, ResolveInfo twitInfo);
    }
}
