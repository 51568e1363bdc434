/*
 * Android service that publishes itself through the static mInstance and creates its PlayerManager
 * in onCreate. It offers no binding, so other code reaches the manager only through mInstance.
 */
package com.dallazo.player;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PlayService extends Service{

	public PlayerManager getPlayerManager() {
		return mPlayerManager;
	}

	public void setPlayerManager(PlayerManager mPlayerManager) {
		this.mPlayerManager = mPlayerManager;
	}

	private PlayerManager mPlayerManager;

	/**
	 * Null before onCreate and after onDestroy, so readers must check it first.
	 */
	public static PlayService mInstance;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		mInstance = this;
		mPlayerManager = new PlayerManager();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		mInstance = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
}
