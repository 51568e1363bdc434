/*
 * Holds app-wide constants: a debug flag, channel ids, site and account strings, a request count,
 * external-storage directories and a WebView HTML template. The static block creates the log,
 * image cache, database backup and book download directories when the class is first loaded.
 */
package com.belradex.recommendapp;

import android.os.Environment;

public class ConstantsUtil {
		
	public static final boolean DEBUG_MODE = false;
	
	public static final String HIAPK_USER_ID = "YOUR_HIAPK_USER_ID";
	public static final String HIAPK_CHANNEL_ID = "YOUR_HIAPK_CHANNEL_ID";
	
	public static final String WWW_ITING360_COM = "http://www.audiobooks.example";
	
	public static final String SINA_WEI_BO_NAME = "示例账号";
	
	public static final int HTTP_REQUEST_COUNT = 20;

	/**
	 * Each path is built from the external storage root once, at class load.
	 */
	public static final String LOG_DIR = Environment.getExternalStorageDirectory() + "/com.msfc.itingxiaoshuo/Logs/";

	public static final String IMAGE_CACHE_DIR = Environment.getExternalStorageDirectory() + "/com.msfc.itingxiaoshuo/Images/";
	
	public static final String DATABASE_BACKUP_DIR = Environment.getExternalStorageDirectory() + "/com.msfc.itingxiaoshuo/Database/";
	
	public static final String DOWNLOAD_BOOK_DIR = Environment.getExternalStorageDirectory() + "/com.msfc.itingxiaoshuo/DownloadBook/";
	public static final String DOWNLOAD_APK_DIR = Environment.getExternalStorageDirectory() + "/com.msfc.itingxiaoshuo/DownloadAPK/";
	
	/**
	 * %s takes the image source and %d the width attribute.
	 */
	public static String WEBVIEW_IMAGE_STYLE_2 = "<body style=\"margin: 0; padding: 0\"><img src=\"%s\" width=\"%d\" /></body>";
	
	static {
		MethodsUtil.createDir(LOG_DIR);
		MethodsUtil.createDir(IMAGE_CACHE_DIR);
		MethodsUtil.createDir(DATABASE_BACKUP_DIR);
		MethodsUtil.createDir(DOWNLOAD_BOOK_DIR);
	}
	
}
