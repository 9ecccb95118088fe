package com.dradetor.mobile.library.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes string values in a private preferences file of the given name.
 */
public class SharedPerferenceHelper {
	private SharedPreferences preferences;

	public SharedPerferenceHelper(Context context, String fileName) {
		preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	/** Null when the key was never saved. */
	public String getData(String key) {
		return preferences.getString(key, null);
	}

	public void saveItTo(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
}
