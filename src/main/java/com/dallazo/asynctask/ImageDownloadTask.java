/*
 * Downloads the image URL given as the first parameter into an SD card cache and decodes it into a
 * Bitmap for the OnRequestResponse listener. doInBackground returns null when settings, network or
 * storage rule out a download, or on any error. onPostExecute turns null into
 * responseFailure(null) and a Bitmap into responseSuccess. A cached file is reused as long as it
 * still decodes.
 */
package com.dallazo.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dallazo.app.MyApp;
import com.dallazo.manager.NetworkManager;
import com.dallazo.util.ConstantsUtil;
import com.dallazo.util.FileUtil;
import com.dallazo.util.MethodsUtil;
import com.dallazo.util.PreferencesUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;

/**
 * 下载图片
 */
public class ImageDownloadTask extends BaseTask {

	private OnRequestResponse<Bitmap> requestResponse;
	private String saveImagePath = "";

	public ImageDownloadTask(Context context) {

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(Object... params) {

		boolean quickSpeed = PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("quickSpeed", false);
		// The "quickSpeed" preference turns off image loading entirely.
		if (quickSpeed) {
			return null;
		}

		boolean downloadBookCoverImage = PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("downloadBookCoverImageSetting");
		// With "downloadBookCoverImageSetting" on, images load only over Wi-Fi.
		if (downloadBookCoverImage && NetworkManager.getInstance(MyApp.mInstance).networkState != NetworkManager.NetworkState.WIFI) {
			return null;
		}

		String imageUrl = (String) params[0];
		if (!MethodsUtil.isSdCardExist()) {
			return null;
		}

		// The file is named by the URL's hash code, so the same URL always maps to the same file,
		// and URLs with equal hash codes share one file.
		saveImagePath = ConstantsUtil.IMAGE_CACHE_DIR + imageUrl.hashCode() + ".jpg";
		File file = new File(saveImagePath);
		if (file.exists()) {
			Bitmap ret = getBitmap(saveImagePath);
			if (ret != null) {
				return ret;
			} else {
				// A file that no longer decodes, such as a partial write, is deleted and
				// downloaded again.
				file.delete();
			}
		}
		
		URL url;
		HttpURLConnection conn;
		InputStream is = null;
		byte[] buf = new byte[1024];
		int length;
		RandomAccessFile raf = null;
		try {
			// createNewFile makes an empty file, and the RandomAccessFile then writes from offset
			// zero in 1024-byte chunks until read returns -1.
			file.createNewFile();
			url = new URL(imageUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.connect();// 进行连接
			is = conn.getInputStream();// 获取输入
			raf = new RandomAccessFile(file, "rw");
			while (true) {
				length = is.read(buf, 0, 1024);
				if (length == -1)
					break;
				// 不停的写到SDcard
				raf.write(buf, 0, length);
			}
			// 取图片
			return getBitmap(saveImagePath);
		} catch (Exception e) {
			// Deleting on any failure keeps a partial download from being reused later as a cache
			// hit.
			file.delete();
			e.printStackTrace();
		} finally {
			try {
				is.close();
				raf.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (requestResponse != null) {
			if (result == null) {
				requestResponse.responseFailure(null);
			} else {
				requestResponse.responseSuccess((Bitmap) result);
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void parseJson(String jsonStr) throws JSONException {

	}

	/**
	 * 取图片, files of 300 KB or more are decoded at half size
	 */
	public Bitmap getBitmap(String path) {
		Bitmap b = null;
		// A 200 KB file, which is under 307200 bytes, decodes at full size. A 500 KB file decodes
		// with inSampleSize 2, giving half the width and height and a quarter of the pixels.
		// decodeFile returns null when the file cannot be decoded.
		if (FileUtil.getFileSize(path) < 1024 * 300) {
			b = BitmapFactory.decodeFile(path);
		} else {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 2;
			b = BitmapFactory.decodeFile(path, opts);
		}
		return b;
	}

	public void setRequestResponse(OnRequestResponse<Bitmap> requestResponse) {
		this.requestResponse = requestResponse;
	}
}
