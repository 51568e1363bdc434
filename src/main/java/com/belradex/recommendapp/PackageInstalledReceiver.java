/*
 * Handles package-added broadcasts. If the new package is on PackageInstalledManager's pending
 * list, it moves the name to the installed list, launches the app and records an analytics event.
 * For one specific host package, it also broadcasts the installed name to that host's receiver.
 */
package com.belradex.recommendapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.HashSet;

public class PackageInstalledReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
			Log.i("PackageInstalledReceiver", "app pkname = " + context.getPackageName());
		    // "package:" is 8 characters, so substring(8) turns "package:com.x.y" into "com.x.y".
		    String pakName = intent.getDataString().substring(8);
		    HashSet<String> myPackages = PackageInstalledManager.getInstance(context).getMyPackages();
		    // Packages not downloaded through the recommender are ignored.
		    if(myPackages.contains(pakName)){
		    	Log.i("PackageInstalledReceiver", "myPackages.contains(packageName) = " + context.getPackageName());
		    	// The notification is sent only when the hosting app has this exact package name.
		    	if(context.getPackageName().equals("com.imaginationstudionew")){
		    		/**
		    		 * 通知宿主应用的 UploadIntegrationEventReceiver 已安装下载的应用
		    		 */
			    	Intent intent1 = new Intent(context.getPackageName() + ".receiver.UploadIntegrationEventReceiver");
					intent1.putExtra("type", "DownLoadApp");
					intent1.putExtra("ext", pakName);
					context.sendBroadcast(intent1);
		    	}
		    	// The name is moved out of the pending list before the launch, so a repeated
		    	// broadcast for the same package finds nothing to handle.
		    	PackageInstalledManager.getInstance(context).packageInstalled(myPackages, pakName);
		    	RecommendAppsManager.openApp(context, pakName);
		    	MobclickAgent.onEvent(context, "appinstalled", pakName);
		    }
		}
	}
}
