/*
 * Downloads an image from the URL passed as the task's first parameter and caches it on the SD
 * card, so later runs for the same URL decode the cached file instead of fetching it again.
 * doInBackground fetches or reads the file, getBitmap decodes it, and onPostExecute hands the
 * Bitmap to the OnRequestResponse callback. The callback must be set with setRequestResponse
 * before the task finishes, or the result is dropped.
 */
package com.belradex.recommendapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dallazo.asynctask.BaseTask;
import com.dallazo.util.FileUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;

public class ImageDownloadTask extends BaseTask{

	private Context mContext;
	
	private OnRequestResponse<Bitmap> requestResponse;
	
	private String saveImagePath = "";
	
	public ImageDownloadTask(Context context){
		mContext = context;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(Object... params) {
		String url = (String) params[0];
		Bitmap image = null;
		
		if(MethodsUtil.isSdCardExist()){
			// The cache name comes from the URL's hashCode, so one URL always maps to one file,
			// and two URLs with equal hashes would share a file.
			saveImagePath = ConstantsUtil.IMAGE_CACHE_DIR + url.hashCode() + ".jpg";
			File imagefile = new File(saveImagePath);
			if (imagefile.exists()) {
				image = getBitmap(saveImagePath);
				return image;
			} else {
				RandomAccessFile raf = null;
				InputStream is = null;
				File tmpfile = null;
				try {
					// The download goes to a temp file in the cache directory and is renamed only
					// after every byte is written, so the final name never holds a partial image.
					tmpfile = File.createTempFile("img", ".tmp", imagefile.getParentFile());
					URL imageurl = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) imageurl
							.openConnection();
					conn.setDoInput(true);
					conn.connect();
					is = conn.getInputStream();
					raf = new RandomAccessFile(tmpfile, "rw");
					int length = -1;
					byte[] buffer = new byte[1024];
					while ((length = is.read(buffer, 0, buffer.length)) != -1) {
						raf.write(buffer, 0, length);
					}
					raf.close();
					// After a successful rename the temp path no longer exists and the delete does
					// nothing; if the rename fails, the delete removes the orphaned temp file.
					tmpfile.renameTo(imagefile);
					tmpfile.delete();
					image = getBitmap(saveImagePath);
				} catch (Exception e1) {
					if (tmpfile != null) {
						tmpfile.delete();
					}
					e1.printStackTrace();
				} finally {
					try {
						is.close();
						raf.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// This is null when there is no SD card or the download or decode fails, and onPostExecute
		// turns null into responseFailure(null).
		return image;
	}

	@Override
	protected void onPostExecute(Object result) {
		if(this.requestResponse != null){
			if(result == null){
				this.requestResponse.responseFailure(null);
			}else{
				this.requestResponse.responseSuccess((Bitmap) result);
			}
			// The superclass hook runs only when a callback is set.
			super.onPostExecute(result);
		}
	}
	
	@Override
	public void parseJson(String json) throws JSONException {
	}
	
	/**
	 * @param requestResponse the requestResponse to set
	 */
	public void setRequestResponse(OnRequestResponse<Bitmap> requestResponse) {
		this.requestResponse = requestResponse;
	}
	
	public Bitmap getBitmap(String imgUrl) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = null;
		long fileSize = FileUtil.getFileSize(imgUrl);
		// The threshold is 300 × 1024 = 307200 bytes of file size, not pixel count, so a small but
		// highly compressed file still decodes at full size.
		if (fileSize >= 300 * 1024) {
			options = new BitmapFactory.Options();
			options.inSampleSize = 2;	//图片宽高都为原来的二分之一，即图片大小为原来的大小的四分之一
			bitmap = BitmapFactory.decodeFile(imgUrl, options);
		}else {
			bitmap = BitmapFactory.decodeFile(imgUrl);
		}
		
		return bitmap;
	}
}
