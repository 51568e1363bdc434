/*
 * Returns the application's package name as reported by the given Context.
 */
package com.dallazo.util;

import android.content.Context;

/**
 * 应用包信息
 */
public class PackageUtil
{
	public static String getPackageName(Context context)
	{
		return context.getPackageName();
	}
}
