/*
 * Keeps one process-wide instance that tracks the device's connection type. The constructor
 * registers a CONNECTIVITY_ACTION receiver on the application context and seeds the type from the
 * current active network. The receiver overwrites that shared field on each broadcast, and
 * isNetworkAvailable reads the cached value. getNetworkType and checkNetworkAvailable instead
 * query ConnectivityManager on every call. The static promptSetNetwork offers to open the wireless
 * settings screen.
 */
package com.dallazo.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.dallazo.R;

/**
 * 获取网络的状态
 */
public class UtilNetWork {
	/**
	 * Holds the application context, so the instance and its receiver do not hold on to any
	 * activity passed in.
	 */
	private Context mContext;
	private static UtilNetWork mInstance;
	private NetworkStatusReceiver mStatusReceiver;
	/**
	 * The last known type, written by the constructor and by NetworkStatusReceiver and read by
	 * isNetworkAvailable.
	 */
	private ModelNetworkType mNetworkType;

	/**
	 * Any active network other than Wi-Fi is reported as NETWORK_3G.
	 */
	public enum ModelNetworkType{
		NETWORK_WIFI,
		NETWORK_3G,
		NETWORK_NULL
	}

	/**
	 * 系统需要监听网络的变化
	 * @param context
     */
	private UtilNetWork(Context context){
		mContext = context.getApplicationContext();
		mStatusReceiver = new NetworkStatusReceiver();
		IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mContext.registerReceiver(mStatusReceiver, filter);
		// The field is seeded right after registration, so it has a value before the first
		// broadcast arrives.
		mNetworkType= getNetworkType();
	}
	
	public ModelNetworkType getNetworkType(){
		ConnectivityManager connectivity = (ConnectivityManager)
				mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connectivity != null){
			NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
			if(netInfo == null){
				return ModelNetworkType.NETWORK_NULL;
			} else {
				if(netInfo.getType() == ConnectivityManager.TYPE_WIFI){
					return ModelNetworkType.NETWORK_WIFI;
				} else {
					return ModelNetworkType.NETWORK_3G;
				}
			}
		}else {
			return ModelNetworkType.NETWORK_NULL;
		}
	}

	/**
	 * 外面提供单例模式
	 * @param context
     * @return
     */
	public static UtilNetWork getInstance(Context context){
        // Only the context from the first call is kept, and later calls ignore theirs.
        if(mInstance==null){
            synchronized(UtilNetWork.class){
                if(mInstance==null){
                    mInstance=new UtilNetWork(context);
                }
            }
        }
        return mInstance;
	}

    /**获取当前是否连接了wifi或者移动网络
     *
     * @return boolean
     */
    public boolean checkNetworkAvailable(){
        ConnectivityManager connManager =  (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State state= wifiInfo == null ? null : wifiInfo.getState();

        // Wi-Fi is checked first, and mobile only when Wi-Fi is not CONNECTED. A null NetworkInfo,
        // as on a device without that radio, counts as not connected, so the result is true only
        // if one of the two is CONNECTED.
        if (NetworkInfo.State.CONNECTED != state) {
            NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            state = mobileInfo == null ? null : mobileInfo.getState();
            if (NetworkInfo.State.CONNECTED != state) {
                return false;
            } 
        }
        
        return true;
    }
	
	/**
	 * 监听网络的变化,更新当前的网络类型
     */
	public class NetworkStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			ConnectivityManager connManager =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = connManager.getActiveNetworkInfo();
			// No active network means no connection; otherwise the type is mapped the same way as
			// in getNetworkType.
			if(netInfo == null){
				mNetworkType = ModelNetworkType.NETWORK_NULL;
			} else {
				if(netInfo.getType() == ConnectivityManager.TYPE_WIFI){
					mNetworkType = ModelNetworkType.NETWORK_WIFI;
				} else {
					mNetworkType = ModelNetworkType.NETWORK_3G;
				}
			}
		}
	}

	public boolean isNetworkAvailable(){
		// This reflects the last broadcast or the constructor's seed, not a fresh query.
		return !(mNetworkType == ModelNetworkType.NETWORK_NULL);
	}

	/**
	 * A null activity shows nothing, because showTwoButtonDialog checks for it. The first button
	 * opens the wireless settings, the second runs cancelListener, and the back key can close the
	 * dialog.
	 */
	public static void promptSetNetwork(final Activity activity, DialogInterface.OnClickListener cancelListener){
		UtilDialog.showTwoButtonDialog(activity,R.string.util_network_prompt,
				R.string.util_network_no_network_prompt,
				R.string.util_network_set_network,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				},R.string.util_network_cancel,
				cancelListener,true);
	}
}
