/*
 * Reports whether the device is on Wi-Fi, on mobile data or on neither. The singleton reads the
 * state once when it is built. After registerNetworkState, each connectivity broadcast refreshes
 * networkState and passes it to the optional listener. The static helpers query the same states on
 * demand without the singleton. Wi-Fi is always checked first, so a device connected to both
 * reports WIFI.
 */
package com.belradex.recommendapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * ClassName: NetworkManager
 * @Description: 网络管理器
 */
public class NetworkManager {

	/**
	 * @Fields mStatusReceiver : 广播接收器
	 */
	private NetworkStatusReceiver mStatusReceiver;

	/**
	 * @Fields mContext : 上下文
	 */
	private Context mContext;

	/**
	 * This is optional, and the receiver calls it only when it is set.
	 */
	private NetworkChangeListener changeListener;
	
	/**
	 * @Fields mInstance : 实例对象
	 */
	private static NetworkManager mInstance;

	/**
	 * @Fields networkState : 当前的网络状态
	 */
	public NetworkState networkState;

	/**
	 * NULL covers every case where neither type is CONNECTED, including connecting, disconnected
	 * and absent.
	 */
	public static enum NetworkState {
		WIFI, MOBILE, NULL
	}

	private NetworkManager(Context context) {
		networkState = NetworkState.NULL;
		mContext = context;
		initNetwork();
	}

	/**
	 * @Description: 注册广播
	 */
	public void registerNetworkState() {
		// Each call makes a new receiver and overwrites the reference, so a second call leaves the
		// first receiver registered but unreachable by unRegisterNetworkState. A registration
		// failure is swallowed, and the field stays set anyway.
		mStatusReceiver = new NetworkStatusReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		try {
			mContext.registerReceiver(mStatusReceiver, intentFilter);
		} catch (Exception e) {
		}
	}

	/**
	 * @Description: 注销广播
	 */
	public void unRegisterNetworkState() {
		// Clearing the field makes a repeated call a no-op.
		if (mStatusReceiver != null) {
			mContext.unregisterReceiver(mStatusReceiver);
			mStatusReceiver = null;
		}
	}

	/**
	 * @Description: 获取实例
	 */
	public static NetworkManager getInstance(Context context) {
		// The context from the first call is kept for the singleton's lifetime, and later contexts
		// are ignored.
		if (mInstance == null) {
			synchronized (NetworkManager.class) {
				mInstance = new NetworkManager(context);
			}
		}
		return mInstance;
	}

	/**
	 * @Description: 初始化网络状态
	 */
	private void initNetwork() {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null state, returned when the device lacks that network type, never equals CONNECTED,
		// so the check falls through to the next type.
		NetworkInfo.State state = getConnectionState(cm, ConnectivityManager.TYPE_WIFI);
		if (NetworkInfo.State.CONNECTED == state) { // 判断是否正在使用WIFI网络
			this.networkState = NetworkState.WIFI;
			return;
		}
		state = getConnectionState(cm, ConnectivityManager.TYPE_MOBILE);
		if (NetworkInfo.State.CONNECTED == state) { // 判断是否正在使用GPRS网络
			this.networkState = NetworkState.MOBILE;
			return;
		}
		this.networkState = NetworkState.NULL;
	}

	public static boolean checkNetworkAvailable(Context cxt) {
		ConnectivityManager cm = (ConnectivityManager) cxt
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = getConnectionState(cm, ConnectivityManager.TYPE_WIFI);
		if (NetworkInfo.State.CONNECTED == state)
			return true;
		state = getConnectionState(cm, ConnectivityManager.TYPE_MOBILE);
		if (NetworkInfo.State.CONNECTED == state)
			return true;
		return false;
	}

	public static NetworkState getNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = getConnectionState(cm, ConnectivityManager.TYPE_WIFI);
		if (NetworkInfo.State.CONNECTED == state) { // 判断是否正在使用WIFI网络
			return NetworkState.WIFI;
		}
		state = getConnectionState(cm, ConnectivityManager.TYPE_MOBILE);
		if (NetworkInfo.State.CONNECTED == state) { // 判断是否正在使用GPRS网络
			return NetworkState.MOBILE;
		}
		return NetworkState.NULL;
	}

	private static NetworkInfo.State getConnectionState(ConnectivityManager cm, int type) {
		NetworkInfo info = cm.getNetworkInfo(type);
		// Null is returned when the device has no network of this type, for example a device
		// without a mobile radio.
		return info == null ? null : info.getState();
	}

	public void setNetworkChangeListener(NetworkChangeListener listener){
		changeListener = listener;
	}
	
	/**
	 * ClassName: NetworkStatusReceiver
	 * @Description: 网络状态广播接收器
	 */
	public class NetworkStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The state is queried again rather than read from the broadcast's extras, using the
			// same Wi-Fi-first order.
			networkState = getNetworkState(context);
			if (changeListener != null) {
				changeListener.onChange(networkState);
			}
		}
	}

	public interface NetworkChangeListener {
		public void onChange(NetworkState ns);
	}

}
