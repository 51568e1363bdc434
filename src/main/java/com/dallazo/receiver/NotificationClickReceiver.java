/*
 * Maps the action string of a notification button click to a PlayerManager call: play, pause, next
 * chapter or previous chapter. A close action ends the app instead.
 */
package com.dallazo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dallazo.activity.ActivityMainTab;
import com.dallazo.player.PlayerManager;
import com.dallazo.util.MethodsUtil;

public class NotificationClickReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		if (action != null && action.equals("notificationClickPlay")) {
			PlayerManager.getInstance().goOnPlay();
		} else if (action != null && action.equals("notificationClickPause")) {
			PlayerManager.getInstance().pause();
		} else if (action != null && action.equals("notificationClickNext")) {
           PlayerManager.getInstance().startPlayNextChapter();
		} else if (action != null && action.equals("notificationClickPre")) {
			PlayerManager.getInstance().startPlayPreChapter();
		} else if (action != null && action.equals("notificationClickClose")) {
			// Close finishes the activity held in ActivityMainTab.mInstance, if one is held, and
			// then exits through MethodsUtil. Unknown or null actions do nothing.
			if (ActivityMainTab.mInstance != null){
				ActivityMainTab.mInstance.finish();
			}

			MethodsUtil.exitApp();

		}

	}

}
