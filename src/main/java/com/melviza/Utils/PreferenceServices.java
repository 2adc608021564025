/*
 * Wraps one private SharedPreferences file behind an eagerly built singleton, and uses it to keep
 * the login flag, the current user's profile and a long timestamp. The static init must run with a
 * Context before any read or write, because getPrefs uses that stored context on every call. The
 * profile is stored as a Gson JSON string and rebuilt into a new UserModal on each read.
 */
package com.melviza.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.melviza.Modal.Pojo.UserModal;

public class PreferenceServices {
    private static final String PREFS_NAME = "SharedPref";
    private static PreferenceServices mSingleton = new PreferenceServices();
    /**
     * Because this field is static, the context passed to init lives as long as the class does.
     */
    private static Context mContext;

    private PreferenceServices() {

    }

    public static PreferenceServices getInstance() {
        return mSingleton;
    }

    public static void init(Context context) {
        mContext = context;
    }

    public SharedPreferences getPrefs() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void saveUserLoginStatus(Boolean val) {
        SharedPreferences preferences = getPrefs();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("login_status", val);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public Boolean getUserLoginStatus() {
        SharedPreferences preferences = getPrefs();
        return preferences.getBoolean("login_status", false);
    }



    public void saveUserProfile(UserModal userProfile) {

        SharedPreferences preferences = getPrefs();
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String toJson = gson.toJson(userProfile);
        editor.putString("user_details", toJson).commit();


    }

    public UserModal getUserProfile() {
        SharedPreferences pref = getPrefs();
        Gson gson = new Gson();
        // Each read parses the stored JSON again, so changes to a returned object are not kept
        // until saveUserProfile is called with it.
        String json = pref.getString("user_details", "");
        return gson.fromJson(json, UserModal.class);
    }

    public String getUserImg(){
        SharedPreferences preferences = getPrefs();
        return preferences.getString("user_img","");
    }


    public void saveDate(long val) {
        SharedPreferences preferences = getPrefs();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("date", val);
        editor.commit();
    }

    public long getDate() {
        SharedPreferences preferences = getPrefs();
        // Returns 0 when no date has been saved.
        return preferences.getLong("date", 0);
    }



}
