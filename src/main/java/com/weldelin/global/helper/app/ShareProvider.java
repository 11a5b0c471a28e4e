/*
 * Builds Android share sheets for the app's invitation text and looks up installed apps through
 * the PackageManager. The two-argument createShareIntent formats the message from the user's
 * Jakpat id and link, then hands it to the three-argument form. That form wraps an email intent in
 * a chooser and adds one labeled ACTION_SEND intent for each text/plain handler on the device. The
 * two lookup methods are independent and keep no state.
 */
package com.weldelin.global.helper.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.weldelin.jakpat.R;
import com.weldelin.jakpat.entities.UserEntity;
import com.weldelin.jakpat.network.entities.AppEntity;
import com.weldelin.jakpat.network.entities.ListAppEntity;

import java.util.ArrayList;
import java.util.List;

public class ShareProvider {

    public static Intent createShareIntent(final Context context, final UserEntity user){
        // The share_message format receives the Jakpat id first and the link second, so its
        // placeholders must follow that order.
        String message = String.format(context.getString(R.string.share_message), user.getJakpatId(), user.getLink());
        return ShareProvider.createShareIntent(context, context.getString(R.string.share_title), message);
    }
    public static Intent createShareIntent(final Context context, final String title, final String message){
        Intent email = new Intent();
        email.setAction(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        email.putExtra(Intent.EXTRA_TEXT, message);
        email.setType("message/rfc822");

        PackageManager pm = context.getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        // The email intent is the chooser's main target; the per-app intents built below are shown
        // next to it as extra choices.
        Intent openInChooser = Intent.createChooser(email, title);

        // Asks the system for every activity that accepts a plain-text ACTION_SEND, which is the
        // list the loop repackages.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        for (int i = 0; i < resInfo.size(); i++) {
            // Repackage every non-email target as a LabeledIntent
            ResolveInfo ri = resInfo.get(i);

            String packageName = ri.activityInfo.packageName;
            // A package whose name contains "android.email" is not added as an extra entry;
            // instead the main email intent is bound to that package.
            if(packageName.contains("android.email")) {
                email.setPackage(packageName);
            } else {

                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);

                intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, message);

                // Packages containing "android.gm" get the email MIME type; every other target
                // gets text/plain.
                if (packageName.contains("android.gm")){
                    intent.setType("message/rfc822");
                } else {
                    intent.setType("text/plain");
                }

                // Each entry keeps the target app's own label and icon so it appears in the
                // chooser like a normal share target.
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
            }
        }

        // convert intentList to array
        LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);
        // An empty array is passed when no other handlers were found, leaving only the email
        // intent in the chooser.
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

        return openInChooser;
    }


    public static ListAppEntity retrieveInstalledApp(final Context context){
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        ListAppEntity listEntity = new ListAppEntity();

        for(ApplicationInfo packageInfo : packages){
            AppEntity entity = new AppEntity();
            entity.setLabel(pm.getApplicationLabel(packageInfo).toString());
            // The launch intent is stored as its text form; apps with no launch intent get the
            // text "null".
            entity.setLaunchActivity("" + pm.getLaunchIntentForPackage(packageInfo.packageName));
            entity.setPackageName(packageInfo.packageName);

            listEntity.add(entity);
        }

        Log.d(ShareProvider.class.getSimpleName(), "" + listEntity);
        return listEntity;
    }


    public static ResolveInfo retrieveAppByPackage(final Context context, final String packageName){
        PackageManager pm = context.getPackageManager();
        // The intent carries only a package name, so the PackageManager picks whichever activity
        // of that package it resolves first.
        Intent intent = new Intent().setPackage(packageName);
        return pm.resolveActivity(intent, 0);
    }

}
