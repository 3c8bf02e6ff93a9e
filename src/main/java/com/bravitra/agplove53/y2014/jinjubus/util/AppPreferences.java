/*
 * Stores and reads single values in the private SharedPreferences file named
 * application_preferences, one key at a time. Every save and get method fetches that file from the
 * held Context afresh and overwrites the preferences and editor fields with it, so those fields
 * carry no meaning between calls. The save methods use commit, which writes synchronously and
 * whose boolean result is dropped. clear uses apply instead, which returns before the write
 * reaches disk.
 */
package com.bravitra.agplove53.y2014.jinjubus.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    /**
     * Every method resolves the preferences file through this context, so it must stay valid for
     * the object's lifetime.
     */
    private Context context;
    /**
     * This is a separate file from the "pref" file that NotificationChannelUtil uses, so clear
     * here leaves its channel flags untouched.
     */
    private static final String preferencesName = "application_preferences";
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;

    public AppPreferences(Context context) {
        this.context = context;
    }

    /**
     * 필요한 key, value 사용
     */
    public void saveString(String key, String value) {
        preferences = context.getSharedPreferences(preferencesName,
                Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void saveInt(String key, int value) {
        preferences = context.getSharedPreferences(preferencesName,
                Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void saveLong(String key, long value) {
        preferences = context.getSharedPreferences(preferencesName,
                Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public void saveBoolean(String key, boolean value) {
            preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
            editor = preferences.edit();
            editor.putBoolean(key, value);
            editor.commit();
    }


    /**
     * Returns null for a missing key. Reading a key that was stored as another type makes
     * SharedPreferences throw ClassCastException.
     */
    public String getString(String key) {
        preferences = context.getSharedPreferences(preferencesName,
                Context.MODE_PRIVATE);
        return preferences.getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        preferences = context.getSharedPreferences(preferencesName,
                Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }

    /**
     * A missing key reads as 0, which can't be told apart from a stored 0; the two-argument form
     * lets the caller pick a distinct default.
     */
    public int getInt(String key) {
        preferences = context.getSharedPreferences(preferencesName,
                Context.MODE_PRIVATE);
        return preferences.getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        preferences = context.getSharedPreferences(preferencesName,
                Context.MODE_PRIVATE);
        return preferences.getInt(key, defaultValue);
    }



    /**
     * The primitive long from SharedPreferences is boxed into a Long, and a missing key gives 0.
     */
    public Long getLong(String key) {
        preferences = context.getSharedPreferences(preferencesName,
                Context.MODE_PRIVATE);
        return preferences.getLong(key, 0);
    }

    /**
     * The int default is widened to long, so only defaults within the int range can be passed
     * here.
     */
    public Long getLong(String key, int defaultValue) {
        preferences = context.getSharedPreferences(preferencesName,
                Context.MODE_PRIVATE);
        return preferences.getLong(key, defaultValue);
    }

    /**
     * Missing keys read as false.
     */
    public boolean getBoolean(String key){
        preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return preferences.getBoolean(key,false);
    }

    public boolean getBoolean(String key, boolean defaultValue){
        preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return preferences.getBoolean(key,defaultValue);
    }

    /**
     * Removes every key in the application_preferences file, whichever code wrote it.
     */
    public void clear() {
        preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        preferences.edit().clear().apply();
    }

}
