/*
 * Tracks whether the device is on Wi-Fi, on mobile data or offline, and starts or stops downloads
 * when that changes. The singleton reads the current state once when it is built. After
 * registerNetworkState, a connectivity broadcast receiver updates the public networkState, drives
 * DownloadManager and calls the single change listener. The static check methods query
 * ConnectivityManager directly and leave networkState untouched. registerNetworkState and
 * unRegisterNetworkState work on the context the singleton was built with.
 */
package com.dallazo.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

import com.dallazo.download.DownloadManager;
import com.dallazo.util.PreferencesUtil;

/**
 * 网络状态管理
 */
public class NetworkManager {
	
	/**
	 * Starts as NULL and is written by initNetwork and the receiver; readers get the last value
	 * seen, not a live query.
	 */
	public NetworkState networkState = NetworkState.NULL;
	/**
	 * The context from the first getInstance call is kept for the singleton's life and used for
	 * receiver registration and preferences.
	 */
	private Context mContext;
	private static NetworkManager mInstance;
	private NetworkStatusReceiver mStatusReceiver;
	private NetworkChangeListener changeListener;
	
	private NetworkManager(Context context) {
		mContext = context;
		initNetwork();
	}
	
	public void registerNetworkState() {
		mStatusReceiver = new NetworkStatusReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mContext.registerReceiver(mStatusReceiver, filter);
	}
	
	public void unRegisterNetworkState() {
		// Clearing the reference turns a second unregister call into a no-op, instead of letting
		// the system throw for a receiver that is no longer registered.
		if (mStatusReceiver != null) {
			mContext.unregisterReceiver(mStatusReceiver);
			mStatusReceiver = null;
		}
	}
	
	
	/**
	 * Once an instance exists it is returned and the context argument is ignored.
	 */
	public static NetworkManager getInstance(Context context) {
		if (mInstance == null) {
			synchronized (NetworkManager.class) {
				mInstance = new NetworkManager(context);
			}
		}
		return mInstance;
	}
	
	/**
	 * 初始化网络状态
	 */
	private void initNetwork() {
		// Wi-Fi is checked before mobile, so a device connected on both reports WIFI. Missing
		// network info, or any state other than CONNECTED such as connecting, falls through to
		// NULL.
		ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (networkInfo != null) {
			State state = networkInfo.getState();
			if (state != null) {
				if (State.CONNECTED == state) {
					networkState = NetworkState.WIFI;
					return;
				}
			}
		}
		networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (networkInfo != null) {
			State state = networkInfo.getState();
			if (state != null) {
				if (State.CONNECTED == state) {
					networkState = NetworkState.MOBILE;
					return;
				}
			}
		}
		networkState = NetworkState.NULL;
	}
	
	/**
	 * 检查网络状态
	 * @param cxt
	 * @return boolean
	 */
	public static boolean checkNetworkAvailable(Context cxt) {
		// Same Wi-Fi-then-mobile test as initNetwork, but it only answers true or false and
		// changes no state.
		boolean result = false;
		ConnectivityManager connMgr = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (networkInfo != null) {
			State state = networkInfo.getState();
			if (state != null) {
				if (State.CONNECTED == state) {
					result = true;
					return result;
				}
			}
		}
		networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (networkInfo != null) {
			State state = networkInfo.getState();
			if (state != null) {
				if (State.CONNECTED == state) {
					result = true;
					return result;
				}
			}
		}
		return result;
	}
	
	/**
	 * 检查WIFI
	 * @param cxt
	 * @return boolean
	 */
	public static boolean checkNetworkWifi(Context cxt) {
		// Only a CONNECTED Wi-Fi network counts; a connecting or unavailable one gives false.
		boolean result = false;
		ConnectivityManager connMgr = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (networkInfo != null) {
			State state = networkInfo.getState();
			if (state != null) {
				if (State.CONNECTED == state) {
					result = true;
					return result;
				}
			}
		}
		return result;
	}
	
	/**
	 * 检查MOBILE网络
	 * @param cxt
	 * @return boolean
	 */
	public static boolean checkNetworkMobile(Context cxt) {
		boolean result = false;
		ConnectivityManager connMgr = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (networkInfo != null) {
			State state = networkInfo.getState();
			if (state != null) {
				if (State.CONNECTED == state) {
					result = true;
					return result;
				}
			}
		}
		return result;
	}
	
	public enum NetworkState {
		WIFI, MOBILE, NULL
	}

	/**
	 * Only one listener is held: setting a new one replaces the old, and null stops notifications.
	 */
	public void setNetworkChangeListener(NetworkChangeListener listener) {
		this.changeListener = listener;
	}
	
	public class NetworkStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// The broadcast's own network supplies the state, while the active network supplies
			// the type, so the two can describe different networks.
			NetworkInfo netInfo = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);

			State state = netInfo.getState();
			//判断当前活动网络的连接状态
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			// No active network at all means offline: networkState becomes NULL, the listener is
			// told, and downloads are left as they are.
			if (networkInfo == null) {
				networkState = NetworkState.NULL;
				if (changeListener != null) {
					changeListener.onChange(networkState);
				}
			} else {
				// For example, if mobile data drops while Wi-Fi stays active, the broadcast
				// carries a DISCONNECTED state. Neither branch runs, so networkState stays as it
				// was and the listener is not called.
				if (state == State.CONNECTED && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					networkState = NetworkState.WIFI;

					//开启下载
					DownloadManager.getInstance().startDownload();
					
					if (changeListener != null) {
						changeListener.onChange(networkState);
					}
					
				} else if (state == State.CONNECTED && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					networkState = NetworkState.MOBILE;
					
					// wifiSetting defaults to false, as in the settings screen and DownloadManager.
					boolean tag = PreferencesUtil.getInstance(mContext).getBoolean("wifiSetting", false);
					// When the preference is on, moving to mobile halts every download; otherwise
					// downloads resume on mobile as well.
					if (tag) {
						//停止所有下载
						DownloadManager.getInstance().stopAll();
					}
					else {
						//开启下载
						DownloadManager.getInstance().startDownload();
					}
					
					if (changeListener != null) {
						changeListener.onChange(networkState);
					}
				}
			}
		}
	}
	
	/**
	 * Called with the new state on each change the receiver acts on, always after networkState has
	 * been updated.
	 */
	public interface NetworkChangeListener {
		void onChange(NetworkState state);
	}

}
