// Stand-in for the Umeng social SDK's sign-in state: which platforms the local account has authorised, kept in preferences as the SDK does.
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMInfoAgent {

	public static boolean isOauthed(Context context, SHARE_MEDIA platform) {
		return getPreferences(context).getBoolean(platform.toString(), false);
	}

	static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("umeng_socialize_oauth", Context.MODE_PRIVATE);
	}
}
