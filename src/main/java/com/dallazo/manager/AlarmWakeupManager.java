/*
 * Lazily created singleton that schedules and cancels a repeating wake-up broadcast to
 * AlarmReceiver through the system AlarmManager, using the application instance from MyApp as the
 * context. setAlarm must run before cancelAlarm has anything to cancel.
 */
package com.dallazo.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dallazo.app.MyApp;
import com.dallazo.receiver.AlarmReceiver;

public class AlarmWakeupManager {
	
	private static AlarmWakeupManager mInstance;
	
	private AlarmManager am;
	private PendingIntent pendingIntent;
	
	private AlarmWakeupManager() {
		am = (AlarmManager) MyApp.mInstance.getSystemService(Context.ALARM_SERVICE);
	}
	
	public static AlarmWakeupManager getInstance() {
		if (mInstance == null) {
			synchronized (AlarmWakeupManager.class) {
				if (mInstance == null) {
					mInstance = new AlarmWakeupManager();
				}
			}
		}
		return mInstance;
	}
	
	public void setAlarm() {
		
		Intent intent = new Intent(MyApp.mInstance, AlarmReceiver.class);
		pendingIntent = PendingIntent.getBroadcast(MyApp.mInstance, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager)MyApp.mInstance.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP wakes the device. The first delivery comes 60 000 ms after now, then one
		// every 60 000 ms.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60*1000, 60*1000, pendingIntent);
	}
	
	public void cancelAlarm() {
		if (pendingIntent != null) {
			am.cancel(pendingIntent);
			// Also cancelling the PendingIntent itself lets alarmIsRunning report false
			// afterwards.
			pendingIntent.cancel();
			pendingIntent = null;
		}
	}
	
	public boolean alarmIsRunning() {
		boolean alarmIsRunning = false;
		Intent intent = new Intent(MyApp.mInstance, AlarmReceiver.class);
	    // FLAG_NO_CREATE returns null instead of creating a new intent, so a non-null result means
	    // a matching broadcast PendingIntent still exists.
	    PendingIntent sender = PendingIntent.getBroadcast(MyApp.mInstance, 0, intent, PendingIntent.FLAG_NO_CREATE);
	    if (sender != null) {
	        alarmIsRunning = true;
	    }
		return alarmIsRunning;
	}
}
