// Stand-in for the Umeng update SDK: the latest release is read from stubs/sdk/update.properties (relative to the working directory).
package com.umeng.update;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

public class UmengUpdateAgent {
	private static final String LATEST_FILE = "stubs/sdk/update.properties";

	private static boolean mUpdateOnlyWifi = true;
	private static UmengUpdateListener mListener;

	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
		mUpdateOnlyWifi = updateOnlyWifi;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		mListener = listener;
	}

	/** The stand-in has no dialog of its own: the listener is always told. */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	/**
	 * Compares the installed versionCode with the latest release; the answer reaches the listener
	 * on the main thread, after the request, as with the SDK.
	 */
	public static void update(Context context) {
		int status;
		UpdateResponse response = null;
		if (mUpdateOnlyWifi && !isWifi(context)) {
			status = 2; // UpdateStatus.NoneWifi
		} else {
			try {
				Properties latest = new Properties();
				Reader reader = new InputStreamReader(new FileInputStream(LATEST_FILE), "UTF-8");
				try {
					latest.load(reader);
				} finally {
					reader.close();
				}
				int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
				response = new UpdateResponse();
				response.hasUpdate = Integer.parseInt(latest.getProperty("versionCode")) > installed;
				response.version = latest.getProperty("version");
				response.target_size = latest.getProperty("size");
				response.updateLog = latest.getProperty("log");
				response.path = latest.getProperty("path");
				status = response.hasUpdate ? 0 : 1; // UpdateStatus.Yes / No
			} catch (IOException | PackageManager.NameNotFoundException e) {
				status = 3; // UpdateStatus.Timeout
			}
		}
		final int updateStatus = status;
		final UpdateResponse updateResponse = response;
		final UmengUpdateListener listener = mListener;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onUpdateReturned(updateStatus, updateResponse);
				}
			});
		}
	}

	/** Downloads the APK through the system's download manager. */
	public static void startDownload(Context context, UpdateResponse response) {
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		manager.enqueue(new DownloadManager.Request(Uri.parse(response.path)).setTitle(response.version));
	}

	private static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
