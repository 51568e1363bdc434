// Stand-in for the Umeng analytics SDK: records events only (in memory); online parameters come from an in-memory map.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MobclickAgent {
	/** Recorded calls, e.g. "onEvent sharebook sina", "onResume ActivityMainTab". */
	public static final List<String> RECORDS = Collections.synchronizedList(new ArrayList<String>());
	/** Online parameters read by getConfigParams, e.g. "stopJoke" -> "true". */
	public static final Map<String, String> CONFIG_PARAMS = new ConcurrentHashMap<String, String>();

	public static void onResume(Context context) {
		RECORDS.add("onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		RECORDS.add("onPause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId) {
		RECORDS.add("onEvent " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		RECORDS.add("onEvent " + eventId + " " + label);
	}

	public static void onError(Context context) {
		RECORDS.add("onError");
	}

	/**
	 * In this stub nothing is fetched, unlike the SDK, which downloads the online parameters;
	 * CONFIG_PARAMS changes only when something writes to it directly.
	 */
	public static void updateOnlineConfig(Context context) {
		RECORDS.add("updateOnlineConfig");
	}

	/** An unknown parameter is "", as the SDK answers. */
	public static String getConfigParams(Context context, String key) {
		String value = CONFIG_PARAMS.get(key);
		return value == null ? "" : value;
	}
}
