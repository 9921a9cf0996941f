/*
 * A lazily created single instance wraps the default SharedPreferences of the application context.
 * Static helpers read and write keys through it. Writes use apply(), which updates memory at once
 * and saves to disk in the background.
 */
package com.example.ottweb.data;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.example.ottweb.OttApplication;

/**
 * 应用sharedPreference工具类
 *
 */
public class SharedPreferencesUtils {

	private static SharedPreferencesUtils mInstance;

	private SharedPreferences mSharedPreferences;

	public SharedPreferencesUtils() {
		
		if (mSharedPreferences == null) {
			mSharedPreferences = PreferenceManager
			.getDefaultSharedPreferences(OttApplication.getContext());
		}
	}

	private static SharedPreferencesUtils getInstance() {

		// The lock is taken only while the instance is missing; the second check stops two threads
		// that both saw null from building two instances.
		if (mInstance == null) {

			synchronized (SharedPreferencesUtils.class) {
				if (mInstance == null) {
					mInstance = new SharedPreferencesUtils();
				}
			}
		}

		return mInstance;
	}

	public static long getUseTime() {

		// Returns -1 when no use time has been stored.
		return getInstance().mSharedPreferences.getLong("useTime", -1);
	}
	
	public static void setUseTime(long time) {

		getInstance().mSharedPreferences.edit().putLong("useTime",	time).apply();
	}
//  string
	public static void saveString(String key,String value){
		// A null value stored through putString removes the key.
		getInstance().mSharedPreferences.edit().putString(key,	value).apply();
	}
	
	public static String getString(String key,String default_value){
		return getInstance().mSharedPreferences.getString(key,default_value);
	}
	
//  int
	public static int getInt(String key,int default_value){
		return getInstance().mSharedPreferences.getInt(key,default_value);
	}
}
