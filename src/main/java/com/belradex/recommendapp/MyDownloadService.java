/*
 * Queues APK downloads with the system DownloadManager and opens the installer when each one
 * completes. onStartCommand reads a ModelApp extra and passes it to startDownloadApk. Two maps are
 * shared with the completion receiver: downloadUrls blocks a second request for a URL already in
 * flight, and downloadArray maps each DownloadManager id back to its app. The receiver is
 * registered in onCreate and unregistered in onDestroy, and the service stops itself once no
 * tracked downloads remain.
 */
package com.belradex.recommendapp;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class MyDownloadService extends Service{
	
	public static final String APP = "app";
	
	/**
	 * Holds URLs that have been enqueued and not yet completed; an entry is removed only when its
	 * completion broadcast is handled.
	 */
	private Set<String> downloadUrls;
	
	private DownloadBroadcastReceiver downloadReceiver;
	
	/**
	 * Only ids in this map are handled on completion, so completion broadcasts for downloads this
	 * service did not start are ignored.
	 */
	private HashMap<Long, ModelApp> downloadArray;
	
	@Override
	public void onCreate() {
		super.onCreate();
		downloadUrls = new HashSet<String>();
		downloadArray = new HashMap<Long, ModelApp>();
		downloadReceiver = new DownloadBroadcastReceiver();
		IntentFilter completeFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		registerReceiver(downloadReceiver, completeFilter);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			ModelApp app = (ModelApp) intent.getSerializableExtra(APP);
			startDownloadApk(MyDownloadService.this, app);
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * 下载提供的应用
	 * @param mContext 上下文环境
	 * @param modelApp 应用包装类
	 * @return 成功加入下载列表返回ture；否则返回false
	 */
	@SuppressWarnings("deprecation")
	private boolean startDownloadApk(Context mContext, ModelApp modelApp) {
		// Returns true only when a request was enqueued. An empty URL, a duplicate URL, a missing
		// SD card or a destination outside the APK directory all return false.
		boolean loading = false;
		if (modelApp.getDownloadUrl() == null || modelApp.getDownloadUrl().length() == 0) {
			return false;
		}
		if(downloadUrls.contains(modelApp.getDownloadUrl())){
			MethodsUtil.showToast(MyDownloadService.this, "正在下载中,请稍候");
		}else{
			if(!MethodsUtil.isSdCardExist()){
				MethodsUtil.showToast(MyDownloadService.this, "SD卡不存在，请插入SD卡后再试");
				return loading;
			}
			// The nick name becomes part of the path, so a name with segments such as "../" could
			// resolve outside the download directory; isInsideDir rejects that case.
			String saveFile = RecommendAppsManager.DOWNLOAD_APK_DIR + modelApp.getNickName() + ".apk";
			File savedFile = new File(saveFile);
			if(!isInsideDir(RecommendAppsManager.DOWNLOAD_APK_DIR, savedFile)){
				return loading;
			}
			loading = true;
			DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
			Uri uri = Uri.parse(modelApp.getDownloadUrl());
			DownloadManager.Request request = new DownloadManager.Request(uri);
			if(savedFile.exists()){
				savedFile.delete();
			}
			Uri destUri = Uri.fromFile(savedFile);
			request.setDestinationUri(destUri);
			long downLoadId = downloadManager.enqueue(request);
			// Both collections are updated together, and the receiver removes from both, so a URL
			// never stays blocked once its download has completed.
			downloadArray.put(downLoadId, modelApp);
			downloadUrls.add(modelApp.getDownloadUrl());
			MethodsUtil.showToast(MyDownloadService.this, "已加入下载");
		}
		return loading;
	}
	
	/**
	 * Compares canonical paths, which resolves ".." and links. The trailing separator stops a
	 * sibling such as "/x/apk2/a.apk" from matching base "/x/apk". If canonical resolution fails,
	 * the file is treated as outside.
	 */
	private static boolean isInsideDir(String baseDir, File file) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(downloadReceiver);
	}
	
	/**
	 * @ClassName: DownloadBroadcastReceiver
	 * @Description: 下载监听广播 ,当执行完成下载后提示安装
	 */
	private class DownloadBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The -1 default for a missing extra is never a map key, so such broadcasts are
			// ignored.
			long completeDownLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			ModelApp downApp = downloadArray.get(completeDownLoadId);
			if(downApp != null){
				// The package is recorded as pending before the installer opens, so
				// PackageInstalledReceiver can recognise it when the install completes.
				PackageInstalledManager.getInstance(context).addNewPackage(downApp.getPackageName());
				// The path is rebuilt the same way as in startDownloadApk, and the two must stay
				// in step.
				String saveFile = RecommendAppsManager.DOWNLOAD_APK_DIR + downApp.getNickName() + ".apk";
				File installApk = new File(saveFile);
				Uri uri = Uri.fromFile(installApk);
				try {
					Intent intent1 = new Intent(Intent.ACTION_VIEW);
					intent1.setDataAndType(uri, "application/vnd.android.package-archive");
					intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent1);
				} catch (Exception e) {
				}
				downloadArray.remove(completeDownLoadId);
				downloadUrls.remove(downApp.getDownloadUrl());
				// The service stops only after the last tracked download completes.
				if(downloadArray.size() == 0){
					MyDownloadService.this.stopSelf();
				}
			}
		}
	}
}
