/*
 * Stand-in for com.androidquery.AQuery of android-query 0.25.9. The served jar lacks two members
 * the app calls: post(String, JSONObject, Class, AjaxCallback) and textColorId(int). This class,
 * compiled ahead of the jar, keeps the jar's constructors and adds just those two.
 */
package com.androidquery;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.util.Constants;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class AQuery extends AbstractAQuery<AQuery> {

    public AQuery(Activity act) {
        super(act);
    }

    public AQuery(View root) {
        super(root);
    }

    public AQuery(Context context) {
        super(context);
    }

    public AQuery(Activity act, View root) {
        super(act, root);
    }

    /**
     * POSTs the JSON object as the request body.
     */
    public <K> AQuery post(String url, JSONObject params, Class<K> type, AjaxCallback<K> callback) {
        StringEntity body = new StringEntity(params.toString(), "UTF-8");
        body.setContentType("application/json");
        callback.url(url).type(type).method(Constants.METHOD_POST)
                .header("Content-Type", "application/json")
                .param(Constants.POST_ENTITY, body);
        return ajax(callback);
    }

    /**
     * Sets the text colour of the current view from a colour resource.
     */
    public AQuery textColorId(int colorId) {
        return textColor(getContext().getResources().getColor(colorId));
    }
}
