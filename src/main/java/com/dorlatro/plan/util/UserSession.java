/*
 * Holds the login session in the "com.dorlatro.user" preferences file: a session ID, two tokens, a
 * value under geTuiCid, a new-user flag and a flattened copy of the user profile. Every write
 * commits synchronously before returning, and every string getter returns an empty string for a
 * missing key. getInstance keeps the first instance it builds, but the public constructor can
 * create others that share the same file.
 */
package com.dorlatro.plan.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Login data kept in the private preferences file "com.dorlatro.user", where mode 0 means
 * MODE_PRIVATE.
 */
public class UserSession {

    private SharedPreferences prefs;

    private static UserSession instance;

    public UserSession(Context context) {
        this.prefs = context.getSharedPreferences("com.dorlatro.user", 0);
    }

    public static UserSession getInstance(Context context){
        if(instance == null){
            instance = new UserSession(context);
        }
        return instance;
    }

    public String getSessionId() {
        return this.prefs.getString("sessionId", "");
    }

    public void setSessionId(String sessionId) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("sessionId", sessionId);
        editor.commit();
    }

    public void saveValue(String key,String val){
        prefs.edit().putString(key, val).commit();
    }

    public void saveUserInfo(JSONObject userInfo) {
        // The raw JSON is committed first, so if appUserInfo is absent, optJSONObject returns null
        // and the next call throws with only USER_INFO saved.
        saveValue("USER_INFO", userInfo.toString());
        JSONObject appUser = userInfo.optJSONObject("appUserInfo");
        // Each field is copied under its own key; by the optX defaults, missing strings become
        // empty, missing numbers 0 and missing booleans false.
        prefs.edit()
                .putString("userCode", appUser.optString("userCode"))
                .putString("name", appUser.optString("name"))
                .putString("mobile", appUser.optString("mobile"))
                .putString("headImageUrl", appUser.optString("headImageUrl"))
                .putString("province", appUser.optString("province"))
                .putString("city", appUser.optString("city"))
                .putString("authStatus", appUser.optString("authStatus"))
                .putString("accessStatus", appUser.optString("accessStatus"))
                .putBoolean("bindWx", appUser.optBoolean("bindWx"))
                .putString("csUserId", appUser.optString("csUserId"))
                .putString("realName", appUser.optString("realName"))
                .putString("idNumber", appUser.optString("idNumber"))
                .putString("cardNumber", appUser.optString("cardNumber"))
                .putInt("source", appUser.optInt("source"))
                .putInt("csMemberLevel", appUser.optInt("csMemberLevel"))
                .putBoolean("qualifiedInvestor", appUser.optBoolean("qualifiedInvestor"))
                .commit();

    }

    public void setNewUser(boolean newUser) {
        prefs.edit()
                .putBoolean("isNewUser", newUser)
                .commit();
    }

    public String getCsToken() {
        return prefs.getString("csToken", "");
    }

    public void setGeTuiCid(String cid){
        prefs.edit().putString("geTuiCid", cid).commit();
    }


    public String getLmToken() {
        return prefs.getString("lmToken", "");
    }

    public void setCsToken(String token) {
        prefs.edit().putString("csToken", token).commit();
    }

    public void setLmToken(String token) {
        prefs.edit().putString("lmToken", token).commit();
    }

    /**
     * Reads any string key, including the USER_INFO JSON stored by saveUserInfo, with an empty
     * string when absent.
     */
    public String getValue(String keyName) {
        return prefs.getString(keyName, "");
    }
}
