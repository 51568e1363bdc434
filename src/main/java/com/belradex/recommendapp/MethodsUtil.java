/*
 * Helpers for the app-recommendation screens: short toasts, directory creation, storage and
 * install checks, normalising one-item JSON lists, and loading an icon into an ImageView that a
 * list may reuse for another row.
 */
package com.belradex.recommendapp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用推荐模块的通用方法。不能依赖 ConstantsUtil：它的静态块会调用 createDir。
 */
public class MethodsUtil {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 文件夹不存在时创建（包括上级文件夹）
	 */
	public static void createDir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	public static boolean isSdCardExist() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static boolean checkAppInstalled(Context context, String packageName) {
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed, so
			// reaching the next line means it is installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 服务器在列表只有一项时返回的是对象而不是数组，这里把 obj[key] 换成只有这一项的数组。
	 * key不存在或已经是数组时不变。
	 */
	public static void replaceSingleJSONObjectToJSONArray(JSONObject obj, String key) {
		// Example: {"list":{"name":"a"}} becomes {"list":[{"name":"a"}]}; a missing key gives null
		// and an array or string fails the instanceof test, so obj stays as it was.
		Object value = obj.opt(key);
		if (value instanceof JSONObject) {
			JSONArray array = new JSONArray();
			array.put(value);
			try {
				obj.put(key, array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置图片：先显示加载图，图片下载完成后若该ImageView还属于这个地址（tag）再显示
	 */
	public static void setImageViewImageAllways(Context context, final String url, final ImageView imageView) {
		// The tag records which url the view wants now; a reused row gets a new url, so a late
		// callback for the old url fails the equals check and its bitmap is dropped.
		imageView.setTag(url);
		Bitmap bitmap = AsyncImageLoadManager.getAsyncImageLoader(context).loadDrawable(url, new AsyncImageLoadManager.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				if (imageUrl.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
		// A bitmap returned at once is shown immediately; null means it will arrive through the
		// callback, and the loading icon fills the gap.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(R.drawable.icon_loading);
		}
	}
}
