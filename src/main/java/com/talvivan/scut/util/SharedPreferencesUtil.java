/*
 * Wraps one private preferences file with typed getters and savers; each save opens its own editor
 * and commits a single key.
 */
package com.talvivan.scut.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置的读写（登录账号、自动登录、聊天字号、头像路径等），每个Application一个实例
 */
public class SharedPreferencesUtil {

	private static SharedPreferencesUtil instance;
	private Context app;
	private SharedPreferences sp;

	private SharedPreferencesUtil(Context app) {
		this.app = app;
		sp = app.getSharedPreferences("dft_preferences", Context.MODE_PRIVATE);
	}

	public static synchronized SharedPreferencesUtil getInstance(Context context) {
		Context app = context.getApplicationContext();
		// Keyed on the application context, so calls from any activity reuse one instance and hold
		// no activity; a different Application object, as when tests start anew, gets a fresh one.
		if (instance == null || instance.app != app) {
			instance = new SharedPreferencesUtil(app);
		}
		return instance;
	}

	public String getKeyStringValue(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void saveKeyStringValue(String key, String value) {
		// commit writes synchronously and its boolean result is ignored; reading a key through a
		// getter of another type throws ClassCastException.
		sp.edit().putString(key, value).commit();
	}

	public boolean getKeyBooleanValue(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void saveKeyBooleanValue(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public int getKeyIntValue(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void saveKeyIntValue(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}
}
