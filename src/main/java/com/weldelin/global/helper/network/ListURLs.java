/*
 * Holds the API base address and the endpoint paths used by network calls. The paths have no
 * leading slash and BASE_URL has no trailing one, so whatever joins them must add the separator.
 * Several paths carry a version suffix such as v2 or v3, which is part of the path itself.
 */
package com.weldelin.global.helper.network;

public interface ListURLs {

    String ASSET_URL = "asset";
	String BASE_URL = "https://survey-api.example/api";
    String REGISTER_URL = "user/register/v3";
    String LOG_URL = "clientLog/add";
    String GCM_URL = "user/gcm/v2";
    String EMAIL_URL = "user/updateEmail";
    String PHONE_NUMBER_URL = "user/registerPhoneNumber/v2";
    String SAVE_JAKPAT_ID = "user/jakpat_id/save";
    String VERIFY_PHONE_URL = "user/verifyPhoneNumber";
    String CHECK_JAKPAT_ID = "user/jakpat_id/check";
    String PROFILE_URL = "user/profile";
    String UPDATE_LOCATION_URL = "user/updateLocation";
    String INSTALLED_APP_URL = "user/installedApp";
    String CHECK_VERSION_URL = "user/checkVersion";
    String CONNECTION_STATE_URL = "user/mobile/connection";
    String DATA_USAGE_URL = "user/mobile/data";
    String APP_RUNNING_URL = "user/app/running";
    String APP_STATUS_URL = "user/app/status";
    String EXCHANGE_VOUCHER_URL = "user/exchangeVoucher/v2";
    String FB_TOKEN_CHECK_URL = "user/facebook/token/check";
    String REFERRAL = "user/referral";
}
