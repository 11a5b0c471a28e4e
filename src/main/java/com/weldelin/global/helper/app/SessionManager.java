/*
 * Keeps the signed-in user's profile, device identifiers and app settings in one private
 * SharedPreferences file, so every instance built from the application reads and writes the same
 * stored values. setLoginSession writes the profile and the logged-in flag through one editor, and
 * getLoginSession rebuilds a UserEntity from the same keys, using empty strings, zero and false
 * where nothing was stored. The UUID and email getters work out a value on first use and store it,
 * so later calls return the stored copy. The other methods each read or write a single key:
 * notification switches, the re-login flag, asset and GCM version numbers, and a logging window
 * that expires after one day.
 */
package com.weldelin.global.helper.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.weldelin.jakpat.entities.ReferralEntity;
import com.weldelin.jakpat.entities.UserEntity;

import java.util.UUID;

public class SessionManager {

    // Sharedpref file name
    private static final String PREF_NAME = "SessionManager";

    // All Shared Preferences Keys
    private static final String KEY_LOGIN = "isLoggedIn";
    /**
     * These key strings are the names stored on the device, so changing one leaves values saved
     * under the old name unread.
     */
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PHONE = "phoneNumber";
    private static final String KEY_COUNTRY = "countryCode";
    private static final String KEY_FB_ID = "fbID";
    private static final String KEY_FB_USERNAME = "fbUsername";
    private static final String KEY_FB_NAME = "oveyName";
    private static final String KEY_FB_TOKEN = "fbToken";
    private static final String KEY_TOKEN = "oveyToken";
    private static final String KEY_GCM_ID = "gcmRegistrationID";
    private static final String KEY_LAST_VCODE = "gcmVersionCode";
    private static final String KEY_UUID = "UUID";
    private static final String KEY_ASSET = "assetVersion";

    private static final String KEY_LINK = "user_link";
    private static final String KEY_JAKPAT_ID = "jakpat_id";
    private static final String KEY_JAKPAT_ID_EDITABLE = "jakpat_id_enable_edit";
    private static final String KEY_UPDATE = "isNeedUpdateApp";

    private static final String KEY_RE_LOGIN = "re-login";

    private static final String KEY_START_LOG = "startLogging";
    private static final String KEY_LOGGING = "isEnableLogging";
    /**
     * Milliseconds in 24 hours: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final int ONE_DAY = 86400000;


    private static final String KEY_NOTIF_VIBRATE = "isVibrateEnabled";
    private static final String KEY_NOTIF_SOUND = "isSoundEnabled";
    private static final String KEY_NOTIF_HOME = "isHomeEnabled";
    private static final String KEY_NOTIF_PAGE = "isPageEnabled";
    private static final String KEY_NOTIF_REDEEM = "isRedeemEnabled";
    private static final String KEY_NOTIF_STUFF = "isStuffEnabled";

    //jakpat referral status and reward expired time
    private static final String KEY_REFERRAL_STATUS = "referral-status";
    private static final String KEY_TIME_LIMIT = "time-limit";


    /**
     * The single store behind every getter and setter here, opened once in the constructor.
     */
    private SharedPreferences preferences;


    /**
     * The application context, used for the telephony service, the content resolver and the
     * account lookup.
     */
    private Context context;

    // Constructor
    public SessionManager(GITApplication application) {
        context = application;
        // MODE_PRIVATE keeps the file readable only by this app.
        preferences = application.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }


    /**
     * Create login session
     */
    public void setLoginSession(UserEntity entity) {

        // One editor for every field, so the whole profile and the logged-in flag go out in a
        // single apply().
        SharedPreferences.Editor editor = preferences.edit();

        // An id of zero or less leaves the stored id as it was; each check below works the same
        // way, so an entity that carries only some fields updates only those and the rest keep
        // their values from the earlier session.
        if (entity.getId() > 0) {
            editor.putInt(KEY_USER_ID, entity.getId());
        }

        if (entity.getUsername() != null && !entity.getUsername().equals("")) {
            editor.putString(KEY_FB_USERNAME, entity.getUsername());
        }

        if (entity.getEmail() != null && !entity.getEmail().equals("")) {
            editor.putString(KEY_EMAIL, entity.getEmail());
        }

        if (entity.getPhoneNumber() != null && !entity.getPhoneNumber().equals("")) {
            editor.putString(KEY_PHONE, entity.getPhoneNumber());
        }

        if (entity.getCountryCode() != null && !entity.getCountryCode().equals("")) {
            editor.putString(KEY_COUNTRY, entity.getCountryCode());
        }

        if (entity.getFbId() != null && !entity.getFbId().equals("")) {
            editor.putString(KEY_FB_ID, entity.getFbId());
        }

        if (entity.getFbName() != null && !entity.getFbName().equals("")) {
            editor.putString(KEY_FB_NAME, entity.getFbName());
        }

        if (entity.getFbToken() != null && !entity.getFbToken().equals("")) {
            editor.putString(KEY_FB_TOKEN, entity.getFbToken());
        }

        if (entity.getLink() != null && !entity.getLink().equals("")) {
            editor.putString(KEY_LINK, entity.getLink());
        }

        if (entity.getToken() != null && !entity.getToken().equals("")) {
            editor.putString(KEY_TOKEN, entity.getToken());
        }

        if (entity.getJakpatId() != null && !entity.getJakpatId().equals("")) {
            editor.putString(KEY_JAKPAT_ID, entity.getJakpatId());
        }
        // Stored even while the Jakpat id is empty: a new user may still choose one.
        editor.putBoolean(KEY_JAKPAT_ID_EDITABLE, entity.isJakpatIdEnableEdit());

        // The status is written whenever a referral object is present, but the time only when
        // positive, so a referral with time 0 keeps the earlier stored limit.
        if (entity.getReferral() != null) {
            editor.putBoolean(KEY_REFERRAL_STATUS, entity.getReferral().isStatus());
            if (entity.getReferral().getTime() > 0) {
                editor.putLong(KEY_TIME_LIMIT, entity.getReferral().getTime());
            }
        }


        // Storing login value as TRUE
        editor.putBoolean(KEY_LOGIN, true);
        Log.d("SESSION MANAGER", "setLogin session");
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after this call already sees the new session.
        editor.apply();


    }

    /**
     * Keys never written come back as "", 0 or false, so callers get a filled entity even before
     * any login.
     */
    public UserEntity getLoginSession() {
        UserEntity entity = new UserEntity();
        entity.setId(preferences.getInt(KEY_USER_ID, 0));
        entity.setUsername(preferences.getString(KEY_FB_USERNAME, ""));
        entity.setEmail(preferences.getString(KEY_EMAIL, ""));
        entity.setPhoneNumber(preferences.getString(KEY_PHONE, ""));
        entity.setCountryCode(preferences.getString(KEY_COUNTRY, ""));
        entity.setFbId(preferences.getString(KEY_FB_ID, ""));
        entity.setFbName(preferences.getString(KEY_FB_NAME, ""));
        entity.setFbToken(preferences.getString(KEY_FB_TOKEN, ""));
        entity.setToken(preferences.getString(KEY_TOKEN, ""));
        entity.setLink(preferences.getString(KEY_LINK, ""));
        entity.setJakpatId(preferences.getString(KEY_JAKPAT_ID, ""));
        entity.setJakpatIdEnableEdit(preferences.getBoolean(KEY_JAKPAT_ID_EDITABLE, false));

        // The referral is always attached, with status false and time 0 when nothing was stored.
        ReferralEntity referralEntity = new ReferralEntity();
        referralEntity.setStatus(preferences.getBoolean(KEY_REFERRAL_STATUS, false));
        referralEntity.setTime(preferences.getLong(KEY_TIME_LIMIT, 0L));

        entity.setReferral(referralEntity);
        return entity;
    }

    /**
     * Returns the stored login status
     */

    public boolean isLoggedIn() {
        // False until setLoginSession runs; no method in this class sets it back to false.
        return preferences.getBoolean(KEY_LOGIN, false);
    }


    public String getUUID() {

        // A null default tells "never stored" apart from a stored value, so the UUID is generated
        // only once.
        String uuid = preferences.getString(KEY_UUID, null);

        if (uuid == null) {
            SharedPreferences.Editor editor = preferences.edit();
            // Generated on the first call only; after that the stored text is returned even if the
            // device identifiers change.
            uuid = this.generateUUID();
            editor.putString(KEY_UUID, uuid);
            editor.apply();
        }

        return uuid;
    }

    /**
     * Get stored user email, falling back to the first Google account on the device
     * */
    public String getEmail() {

        // Same pattern as getUUID: a stored email, including one set by setLoginSession, wins over
        // the device account lookup.
        String email = preferences.getString(KEY_EMAIL, null);

        if (email == null) {
            SharedPreferences.Editor editor = preferences.edit();
            // Can be null when the device has no Google account.
            email = this.retrieveUserEmail();
            editor.putString(KEY_EMAIL, email);
            editor.apply();
        }

        return email;
    }

    public int getAssetVersion(){
        // Returns 0 until setAssetVersion has been called.
        int lastAsset = this.preferences.getInt(KEY_ASSET, 0);
        Log.i(this.getClass().getSimpleName(), this.preferences + ", " + lastAsset);
        return lastAsset;
    }

    public void setAssetVersion(int version){
        Log.i(this.getClass().getSimpleName(), "save assetVersion " + version);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_ASSET, version);
        editor.apply();
    }

    public String getToken() {
        return preferences.getString(KEY_TOKEN, "");
    }

    public String getGcmId() {
        return preferences.getString(KEY_GCM_ID, "");
    }

    public void saveGcmId(String gcmId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_GCM_ID, gcmId);
        editor.apply();
    }

    public int getGcmVerCode() {
        return preferences.getInt(KEY_LAST_VCODE, 0);
    }

    public void saveGcmVerCode(int code) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_LAST_VCODE, code);
        editor.apply();
    }

    /**
     * Takes the name of the first "com.google" account in the order AccountManager returns them,
     * or null when there is none.
     */
    private String retrieveUserEmail() {

        AccountManager accounts = AccountManager.get(context);
        Account[] deviceAccounts = accounts.getAccountsByType("com.google");

        if (deviceAccounts.length > 0) {
            return deviceAccounts[0].name;
        }

        return null;
    }

    public String generateUUID() {

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Concatenating with "" turns a null identifier into the text "null", so hashCode below
        // still has a string to work on.
        String tmDevice = "" + tm.getDeviceId();
        Log.d("System out", "tmDevice : " + tmDevice);

        String tmSerial = "" + tm.getSimSerialNumber();
        Log.d("System out", "tmSerial : " + tmSerial);

        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.d("System out", "android_id : " + androidID);

        // The most significant half is the Android id's hash; the least significant half puts the
        // device hash in the upper 32 bits and ORs in the serial hash, e.g. device hash 0x1 and
        // serial hash 0x2 give 0x0000000100000002.
        UUID deviceUuid = new UUID(androidID.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());

        String UUID = deviceUuid.toString();
        Log.d("System out", "UUID : " + UUID);

        return UUID;
    }


    public String getLink() {
        return preferences.getString(KEY_LINK, "");
    }

    public boolean isNeedToUpdateApp() {
        return preferences.getBoolean(KEY_UPDATE, false);
    }

    public void setNeedToUpdateApp(boolean isNeedToUpdate) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_UPDATE, isNeedToUpdate);
        editor.apply();
    }

    public boolean isVibrateEnabled() {
        // Every notification switch defaults to true, so a fresh install has all of them on.
        return preferences.getBoolean(KEY_NOTIF_VIBRATE, true);
    }

    public boolean isSoundEnabled() {
        return preferences.getBoolean(KEY_NOTIF_SOUND, true);
    }

    public boolean isHomeEnabled() {
        return preferences.getBoolean(KEY_NOTIF_HOME, true);
    }

    public boolean isMyPageEnabled() {
        return preferences.getBoolean(KEY_NOTIF_PAGE, true);
    }

    public boolean isRedeemEnabled() {
        return preferences.getBoolean(KEY_NOTIF_REDEEM, true);
    }

    public boolean isStuffEnabled() {
        return preferences.getBoolean(KEY_NOTIF_STUFF, true);
    }

    public void enableVibrate(boolean isEnable) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_NOTIF_VIBRATE, isEnable);
        editor.apply();
    }

    public void enableSound(boolean isEnable) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_NOTIF_SOUND, isEnable);
        editor.apply();
    }

    public void enableHome(boolean isEnable) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_NOTIF_HOME, isEnable);
        editor.apply();
    }

    public void enableMyPage(boolean isEnable) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_NOTIF_PAGE, isEnable);
        editor.apply();
    }

    public void enableRedeem(boolean isEnable) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_NOTIF_REDEEM, isEnable);
        editor.apply();
    }

    public void enableStuff(boolean isEnable) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_NOTIF_STUFF, isEnable);
        editor.apply();
    }

    /**
     * Turns logging on and records the start time that isLoggingExpired measures from.
     */
    public void setLogOnReload() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_LOGGING, true);
        editor.putLong(KEY_START_LOG, System.currentTimeMillis());
        editor.apply();
    }

    public void disableLogging() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_LOGGING, false);
        editor.apply();
    }

    public boolean isLogging() {
        return preferences.getBoolean(KEY_LOGGING, false);
    }

    public boolean isLoggingExpired() {
        // If no start time was stored it reads as 0, so diff is the whole current time and the
        // result is true; started at 1,000 and checked at 86,401,001, diff is 86,400,001, which is
        // over ONE_DAY, so it has expired.
        long diff = System.currentTimeMillis() - preferences.getLong(KEY_START_LOG, 0L);
        return diff > ONE_DAY;
    }

    public long getStartLogging() {
        // 0 when setLogOnReload has never run.
        return preferences.getLong(KEY_START_LOG, 0L);
    }

    public boolean isAlreadyReLogin() {
        return preferences.getBoolean(KEY_RE_LOGIN, false);
    }

    public void setAlreadyReLogin(boolean isReLogin) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_RE_LOGIN, isReLogin);
        editor.apply();
    }

    /**
     * Overwrites the id on its own, outside setLoginSession, and stores the value even when it is
     * empty.
     */
    public void saveJakpatId(String jakpat_id) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_JAKPAT_ID, jakpat_id);
        editor.apply();
    }
}
