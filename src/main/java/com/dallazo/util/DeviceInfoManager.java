/*
 * Lazily created singleton that reads the device id and model name through the application
 * context.
 */
package com.dallazo.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 设备信息
 */
public class DeviceInfoManager
{
	private static DeviceInfoManager mInstance;
	private Context mContext;

	private DeviceInfoManager(Context context)
	{
		// Keeps the application context so the singleton does not hold on to an Activity.
		mContext = context.getApplicationContext();
	}

	public static DeviceInfoManager getInstance(Context context)
	{
		// Double-checked locking; the first call's context wins and later context arguments are
		// ignored.
		if (mInstance == null)
		{
			synchronized (DeviceInfoManager.class)
			{
				if (mInstance == null)
				{
					mInstance = new DeviceInfoManager(context);
				}
			}
		}
		return mInstance;
	}

	/**
	 * 设备号(IMEI)，取不到时为null或空
	 */
	public String getDeviceID()
	{
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Needs the phone-state permission, and may return null when there is no telephony id.
		return tm.getDeviceId();
	}

	/**
	 * 手机型号
	 */
	public String getPhoneType()
	{
		return Build.MODEL;
	}
}
