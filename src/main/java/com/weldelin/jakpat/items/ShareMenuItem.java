/*
 * A list item for a share menu that shows an installed app's icon, found from the package of a
 * resolved activity. If that package isn't found, the image is left unchanged and the error is
 * printed.
 */
package com.weldelin.jakpat.items;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.weldelin.global.helper.items.GITViewGroup;
import com.weldelin.jakpat.R;

public class ShareMenuItem extends GITViewGroup{
	Context context;
	public ShareMenuItem(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public int layoutResource() {
		return R.layout.item_share_menu;
	}
	
	public void bind(ResolveInfo info){
		try {
			query.id(R.id.iv_item_share).image(context.getPackageManager().getApplicationIcon(info.activityInfo.packageName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

}
