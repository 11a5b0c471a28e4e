package com.weldelin.global.helper.network;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds every request of the app. The system property {@link #SERVER_SETTING} (for example
 * http://127.0.0.1:8765), when set, replaces the production origin of each built URL.
 */
public class GITRequest {

    public static final String SERVER_SETTING = "jakpat.server";
    private static final String TOKEN_KEY = "ovey_token";

    /**
     * The origin of ListURLs.BASE_URL, e.g. "https://survey-api.example".
     */
    private static String productionOrigin() {
        Uri base = Uri.parse(ListURLs.BASE_URL);
        return base.getScheme() + "://" + base.getAuthority();
    }

    static String toServer(String url) {
        String server = System.getProperty(SERVER_SETTING);
        String origin = productionOrigin();
        if (!TextUtils.isEmpty(server) && url.startsWith(origin)) {
            return server + url.substring(origin.length());
        }
        return url;
    }

    public static class UrlBuilder {
        private String url;

        public UrlBuilder() {
            this(ListURLs.BASE_URL);
        }

        public UrlBuilder(String base) {
            url = base;
        }

        public UrlBuilder setUrl(String path) {
            url += "/" + path;
            return this;
        }

        public UrlBuilder setToken(String token) {
            return appendUrlQuery(TOKEN_KEY, token);
        }

        public UrlBuilder appendUrlQuery(String key, String value) {
            url += (url.contains("?") ? "&" : "?") + Uri.encode(key) + "=" + Uri.encode(value);
            return this;
        }

        public String build() {
            return toServer(url);
        }
    }

    /**
     * Turns an entity into the JSON body of a POST, with snake_case keys as GITResponseHandler
     * reads them: phoneNumber goes out as phone_number.
     */
    public static class PostBuilder<T> {
        private static final Gson GSON = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        private T params;

        public PostBuilder<T> setParams(T params) {
            this.params = params;
            return this;
        }

        public JSONObject build() throws JSONException {
            return new JSONObject(GSON.toJson(params));
        }
    }
}
