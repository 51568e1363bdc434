/*
 * Keeps one lazily created wrapper around the application's default SharedPreferences and offers
 * typed getters and putters over it. A getter without a default returns false, 0 or null for a key
 * that was never saved. Every put and remove calls commit(), so the value is written synchronously
 * before the call returns.
 */
package com.dallazo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 应用设置的读写，保存在应用默认的SharedPreferences文件中。写入后立即提交。
 */
public class PreferencesUtil
{
	/**
	 * Checked twice in getInstance. Only the Context from the first call is used; Contexts passed
	 * in later calls are ignored.
	 */
	private static PreferencesUtil mInstance;
	private SharedPreferences mPreferences;

	private PreferencesUtil(Context context)
	{
		// Going through getApplicationContext means the wrapper keeps the application, not
		// whichever Activity first asked for it.
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	public static PreferencesUtil getInstance(Context context)
	{
		// The outer check skips the lock once the instance exists. The inner check stops two
		// threads that both saw null from each building an instance.
		if (mInstance == null)
		{
			synchronized (PreferencesUtil.class)
			{
				if (mInstance == null)
				{
					mInstance = new PreferencesUtil(context);
				}
			}
		}
		return mInstance;
	}

	public boolean getBoolean(String key)
	{
		return mPreferences.getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defValue)
	{
		return mPreferences.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value)
	{
		// The boolean that commit() returns is discarded, so a failed write goes unnoticed by the
		// caller.
		mPreferences.edit().putBoolean(key, value).commit();
	}

	/**
	 * 没有保存过时返回null
	 */
	public String getString(String key)
	{
		return mPreferences.getString(key, null);
	}

	public String getString(String key, String defValue)
	{
		return mPreferences.getString(key, defValue);
	}

	public void putString(String key, String value)
	{
		mPreferences.edit().putString(key, value).commit();
	}

	public int getInt(String key)
	{
		return mPreferences.getInt(key, 0);
	}

	public int getInt(String key, int defValue)
	{
		return mPreferences.getInt(key, defValue);
	}

	public void putInt(String key, int value)
	{
		mPreferences.edit().putInt(key, value).commit();
	}

	public long getLong(String key, long defValue)
	{
		return mPreferences.getLong(key, defValue);
	}

	public void putLong(String key, long value)
	{
		mPreferences.edit().putLong(key, value).commit();
	}

	public void remove(String key)
	{
		mPreferences.edit().remove(key).commit();
	}
}
