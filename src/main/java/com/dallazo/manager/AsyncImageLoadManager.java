/*
 * Loads bitmaps by URL through ImageDownloadTask, keeps the results in a soft-reference cache and
 * merges concurrent requests for the same URL. loadDrawable either returns a cached bitmap at
 * once, or returns null and queues the caller's ImageCallback in downloadTaskCache; only the first
 * queued caller starts a download. On success the bitmap is cached and posted to the static
 * handler. The handler calls every queued callback for that URL and then clears the queue.
 */
package com.dallazo.manager;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dallazo.app.MyApp;
import com.dallazo.asynctask.ImageDownloadTask;
import com.dallazo.asynctask.OnRequestResponse;
import com.dallazo.util.LogUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class AsyncImageLoadManager {
	private static HashMap<String, SoftReference<Bitmap>> imageCache;
	// 任务队列
	private static HashMap<String, ArrayList<ImageCallback>> downloadTaskCache;
	
	/**
	 * URLs in the order they were cached, oldest first; used to evict entries from imageCache.
	 */
	private ArrayList<String> urlCaches;

	private static AsyncImageLoadManager instance = null;
	
	private AsyncImageLoadManager(){
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
		
		downloadTaskCache = new HashMap<String, ArrayList<ImageCallback>>();
		
		urlCaches = new ArrayList<String>();
	}
	
	public static AsyncImageLoadManager getAsyncImageLoader(){
		if(instance == null){
			synchronized (AsyncImageLoadManager.class) {
				if(instance == null){
					instance = new AsyncImageLoadManager();
				}
			}
		}
		return instance;
	}
	
	public synchronized Bitmap loadDrawable(final String imageUrl, final ImageCallback imageCallback){
		if(imageUrl == null){
			return null;
		}
		
		Bitmap result = null;
		if (imageUrl.equals("http://files.example/files/coverImage/8a0790cf42f1112e0142f111a6310005.png")) {
			Log.i("fuck", "fuck");
		}
		// When the garbage collector clears a soft reference, its key becomes stale; it is removed
		// here so the image is downloaded again.
		if(imageCache.containsKey(imageUrl)) {
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			if(softReference != null && softReference.get() != null) {
				return softReference.get();
			} else {
				imageCache.remove(imageUrl);
			}
		}
		
		ArrayList<ImageCallback> list = downloadTaskCache.get(imageUrl);
		// Only the first request with a callback starts a download; later ones for the same URL
		// join its list and return null. A null callback skips this and always starts a new
		// download.
		if(imageCallback != null && list == null) {
			list = new ArrayList<AsyncImageLoadManager.ImageCallback>();
			list.add(imageCallback);
			downloadTaskCache.put(imageUrl, list);
		} else if (imageCallback != null) {
			list.add(imageCallback);
			return result;
		}
		
        ImageDownloadTask imageDownloadTask = new ImageDownloadTask(MyApp.mInstance);
        imageDownloadTask.setRequestResponse(new OnRequestResponse<Bitmap>(){
			@Override
			public void responseSuccess(Bitmap bitmap) {
				if(bitmap != null){

					// 实现缓存机制，移除最老的数据
					if(urlCaches.size()>50){
						SoftReference<Bitmap> _softRef = imageCache.get(urlCaches.get(0));
						imageCache.remove(urlCaches.get(0));
						urlCaches.remove(0);
						if(_softRef != null){
							_softRef.clear();
						}
					}

					urlCaches.add(imageUrl);
					imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
					
					Message message = handler.obtainMessage(0, bitmap);
					Bundle bundle = new Bundle();
					bundle.putString("imageUrl", imageUrl); 
					message.setData(bundle);
					handler.sendMessage(message);
					
					LogUtil.writeLog("imageCache", "imageCache size=" + imageCache.size());
				}
			}
			
			@Override
			public void responseFailure(Exception e) {
				// Waiting callbacks are dropped without being called, so a later loadDrawable for
				// this URL starts a fresh download.
				downloadTaskCache.remove(imageUrl);
			}
		});
        
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            imageDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageUrl);
        } else {
            imageDownloadTask.execute(imageUrl);
        }
		
		return result;
	}
	
	
	/**
	 * Created without a Looper argument, so messages are handled, and callbacks run, on the looper
	 * of the thread that initialized this class.
	 */
	private static Handler handler = new Handler(){
		@Override
		public synchronized void handleMessage(android.os.Message msg) {
			String image_URL = msg.getData().getString("imageUrl");
			ArrayList<ImageCallback> head=downloadTaskCache.get(image_URL);
			if (head != null) {
				for(ImageCallback listener:head){
					if (listener != null) {
						listener.imageLoaded((Bitmap) msg.obj, image_URL);
					}
				}
				
				downloadTaskCache.remove(image_URL);
			}
		};
	};
	
	public interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}
	

}
