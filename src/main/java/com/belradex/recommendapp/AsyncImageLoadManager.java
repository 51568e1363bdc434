/*
 * Loads bitmaps by URL with a soft-reference memory cache and shares one download among concurrent
 * requests for the same URL. loadDrawable either returns a cached bitmap at once or returns null
 * and queues the callback in downloadTaskCache. Only the first queued request starts an
 * ImageDownloadTask. On success the bitmap is cached and posted to the static handler, which calls
 * every queued callback for that URL and then drops the queue. The maps are static and shared
 * through the singleton.
 */
package com.belradex.recommendapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Description: 图片的异步加载与缓存
 */
public class AsyncImageLoadManager {
	
	private Context mContext;
	
	public interface ImageCallback {
		public void imageLoaded(Bitmap bitmap, String imageUrl);
	}
	
	private ArrayList<String> urlCaches;
	private static AsyncImageLoadManager instance = null;
	/**
	 * Soft references let the garbage collector reclaim bitmaps under memory pressure.
	 */
	private static HashMap<String, SoftReference<Bitmap>> imageCache;
	/**
	 * Callbacks waiting on each URL; an entry means a download for that URL is in progress.
	 */
	private static HashMap<String, ArrayList<ImageCallback>> downloadTaskCache;
	
	private static Handler handler = new Handler() {
		@Override
		public synchronized void handleMessage(Message message) {
			String imageUrl = message.getData().getString("imageUrl");
			ArrayList<ImageCallback> imageCallbacks = downloadTaskCache.get(imageUrl);
			
			if (imageCallbacks == null) {
				return;
			}
			
			for (ImageCallback imageCallback : imageCallbacks) {
				if (imageCallback != null) {
					imageCallback.imageLoaded((Bitmap)message.obj, imageUrl);
				}
			}
			
			// Removing the entry lets a later request for this URL start a new download.
			downloadTaskCache.remove(imageUrl);
		}
	};
	
	public static AsyncImageLoadManager getAsyncImageLoader(Context context) {
		// The instance is created once, and the context from the first call is kept for all later
		// calls.
		if (instance == null) {
			synchronized (AsyncImageLoadManager.class) {
				instance = new AsyncImageLoadManager(context);
			}
		}
		return instance;
	}

	private AsyncImageLoadManager(Context context) {
		imageCache        = new HashMap<String, SoftReference<Bitmap>>();
		downloadTaskCache = new HashMap<String, ArrayList<ImageCallback>>();
		urlCaches  = new ArrayList<String>();
		mContext   = context;
	}

	public synchronized Bitmap loadDrawable(final String imageUrl, ImageCallback imageCallback) {
		
		// 加载空的Url返回空
		if (imageUrl == null) {
			return null;
		}
		
		// 先从HashMap中找，是否有现成的Bitmap，如果有，则直接使用，当找到却值为空时，将之前的缓存删除
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			
			if (softReference != null && softReference.get() != null) {
				return softReference.get();
			}
			
			// A reference whose bitmap was reclaimed is dropped, and the image is fetched again.
			imageCache.remove(imageUrl);
		}
		
		ArrayList<ImageCallback> imageCallbacks = downloadTaskCache.get(imageUrl);
		// The first callback for a URL creates the queue and goes on to download; later callbacks
		// join the queue and return null without a second download. A null callback queues nothing
		// but still starts a download.
		if (imageCallback != null && imageCallbacks == null) {
			imageCallbacks = new ArrayList<ImageCallback>();
			imageCallbacks.add(imageCallback);
			downloadTaskCache.put(imageUrl, imageCallbacks);
		} else if (imageCallback != null) {
			imageCallbacks.add(imageCallback);
			return null;
		}
		
		ImageDownloadTask imageDownloadTask = new ImageDownloadTask(mContext);
		imageDownloadTask.setRequestResponse(new OnRequestResponse<Bitmap>() {
	
			@Override
			public void responseSuccess(Bitmap t) {
				if (t != null) {
					// urlCaches records insertion order. Once it holds 51 URLs, the oldest is
					// evicted before the new one is added, so at most 51 stay cached.
					if (urlCaches.size() > 50) {
						SoftReference<Bitmap> temp = imageCache.get(urlCaches.get(0));
						imageCache.remove(urlCaches.get(0));
						urlCaches.remove(0);
						if (temp != null) {
							temp.clear();
						}
						System.gc();
					}
					urlCaches.add(imageUrl);
					imageCache.put(imageUrl, new SoftReference<Bitmap>(t));
					Message message = handler.obtainMessage(0, t);
					Bundle bundle = new Bundle();
					bundle.putString("imageUrl", imageUrl);
					message.setData(bundle);
					handler.sendMessage(message);
				}
			}
			
			@Override
			public void responseFailure(Exception e) {
				// On failure the queued callbacks are discarded unnotified, so the next request
				// for the URL retries.
				downloadTaskCache.remove(imageUrl);
			}
		});
		
		// From API 11, AsyncTask.execute is serial, so the thread pool executor is named
		// explicitly to download images in parallel.
		if (Build.VERSION.SDK_INT > 10)     //判断手机系统版本号
		{
			imageDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageUrl);
		} else {
			imageDownloadTask.execute(imageUrl);
		}
		
		// Null means the bitmap will arrive through the callback, if one was given.
		return null;
	}
	
}
