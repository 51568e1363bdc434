/*
 * Calls two ActionBar methods that exist only on some device builds, looking each up by name
 * through reflection. Where the method is missing, getMethod throws, the stack trace is printed
 * and the call has no other effect.
 */
package com.dallazo.util;

import android.app.ActionBar;

import java.lang.reflect.Method;

/**
 * 魅族SmartBar：ActionBar上的这两个方法只在魅族系统中存在，通过反射调用，其他系统上不做任何事
 */
public class SmartBarUtils
{
	/**
	 * ActionBar的标题栏部分是否可以收起
	 */
	public static void setActionBarViewCollapsable(ActionBar actionBar, boolean collapsable)
	{
		try {
			// The method is looked up again on every call; nothing is cached.
			Method method = ActionBar.class.getMethod("setActionBarViewCollapsable", boolean.class);
			method.invoke(actionBar, collapsable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * ActionBar的Tab是否显示在底部的SmartBar上
	 */
	public static void setActionBarTabsShowAtBottom(ActionBar actionBar, boolean showAtBottom)
	{
		try {
			Method method = ActionBar.class.getMethod("setTabsShowAtBottom", boolean.class);
			method.invoke(actionBar, showAtBottom);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
