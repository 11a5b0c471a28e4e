/*
 * Base linear layout that fills itself from a subclass layout resource at construction, keeps an
 * AQuery helper for its children, and clears that helper when detached from the window.
 */
package com.weldelin.global.helper.items;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;

public abstract class GITViewGroup extends LinearLayout {

    protected AQuery query;

    public GITViewGroup(Context context) {
        super(context);
        inflate(context);
        // The id is the current time in whole seconds, truncated to int.
        setId((int) (System.currentTimeMillis() / 1000));
    }

    private void inflate(Context context) {
        // Passing this as root attaches the layout's views as children of this group.
        View view = inflate(context, layoutResource(), this);
        query = new AQuery((Activity) context, view);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (query != null) {
            query.clear();
        }
    }

    public abstract int layoutResource();

}
