/*
 * Tracks whether the device is on Wi-Fi, mobile data or neither. The single instance from
 * getInstance reads the state once at construction. After registerNetworkState it updates
 * networkState from connectivity broadcasts and notifies the listener set with
 * setNetworkChangeListener. The static checks query the connectivity service directly and do not
 * touch the instance. Wi-Fi is always tested before mobile, so a device connected to both reports
 * WIFI.
 */
package com.belradex.joke;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络类
 */
public class NetworkManager {

    /**
     * 网络状态
     */
    public static enum NetworkState {
        WIFI, MOBILE, NULL
    }

    /**
     * 网络发生改变后调用的接口
     */
    public static interface NetworkChangeListener {
        public void onChange(NetworkState state);
    }

    /**
     * Set by initNetwork at construction and by the receiver when the network changes.
     */
    public NetworkState networkState = NetworkState.NULL;
    private NetworkStatusReceiver mStatusReceiver;

    private Context mContext;
    private NetworkChangeListener changeListener;

    /**
     * 注册网络广播
     */
    public void registerNetworkState() {
        // Each call creates a new receiver, and unRegisterNetworkState removes only the one stored
        // here, so calls should be paired.
        mStatusReceiver = new NetworkStatusReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mStatusReceiver, filter);
    }

    /**
     * 销毁网络广播
     */
    public void unRegisterNetworkState() {
        // Any failure while unregistering is ignored and the reference is cleared, so a second
        // call does nothing.
        if (mStatusReceiver != null) {
            try {
                mContext.unregisterReceiver(mStatusReceiver);
            } catch (Exception e) {

            }
            mStatusReceiver = null;
        }
    }

    private static NetworkManager mInstance;

    /**
     * 获取实例
     *
     * @param cxt
     * @return
     */
    public static NetworkManager getInstance(Context cxt) {
        // The instance keeps the Context from the first call; contexts passed later are ignored.
        if (mInstance == null)
            synchronized (NetworkManager.class) {
                mInstance = new NetworkManager(cxt);
            }
        return mInstance;
    }

    private NetworkManager(Context cxt) {
        this.mContext = cxt;
        initNetwork();
    }

    /**
     * 初始化网络并更新网络状态
     */
    private void initNetwork() {
        ConnectivityManager connManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null state from getConnectionState never equals CONNECTED, so a missing network type
        // falls through to the next check.
        NetworkInfo.State state = getConnectionState(connManager, ConnectivityManager.TYPE_WIFI);
        if (NetworkInfo.State.CONNECTED == state) {
            networkState = NetworkState.WIFI;
            return;
        }
        state = getConnectionState(connManager, ConnectivityManager.TYPE_MOBILE);
        if (NetworkInfo.State.CONNECTED == state) {
            networkState = NetworkState.MOBILE;
            return;
        }
        networkState = NetworkState.NULL;
    }


    // 该广播接收方法在网络状态变化时被调用
    public class NetworkStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Recomputes the state from the broadcast's Context rather than mContext on every
            // connectivity broadcast, then passes it to the listener if one is set.
            networkState = getNetworkState(context);
            if (changeListener != null) {
                changeListener.onChange(networkState);
            }
        }

    }

    /**
     * 检查是否联网
     *
     * @param cxt
     * @return
     */
    public static boolean checkNetworkAvailable(Context cxt) {
        // Same order and outcome as getNetworkState, reduced to true for WIFI or MOBILE and false
        // otherwise.
        ConnectivityManager connManager = (ConnectivityManager) cxt
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = getConnectionState(connManager, ConnectivityManager.TYPE_WIFI);
        if (NetworkInfo.State.CONNECTED == state)
            return true;
        state = getConnectionState(connManager, ConnectivityManager.TYPE_MOBILE);
        if (NetworkInfo.State.CONNECTED == state)
            return true;
        return false;
    }

    /**
     * 获取当前网络状态
     *
     * @param context
     * @return
     */
    public static NetworkState getNetworkState(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = getConnectionState(connManager, ConnectivityManager.TYPE_WIFI);
        if (NetworkInfo.State.CONNECTED == state)
            return NetworkState.WIFI;
        state = getConnectionState(connManager, ConnectivityManager.TYPE_MOBILE);
        if (NetworkInfo.State.CONNECTED == state)
            return NetworkState.MOBILE;
        return NetworkState.NULL;
    }

    private static NetworkInfo.State getConnectionState(ConnectivityManager connManager, int type) {
        NetworkInfo info = connManager.getNetworkInfo(type);
        // Returns null when the service has no info for the requested type.
        return info == null ? null : info.getState();
    }

    public void setNetworkChangeListener(NetworkChangeListener listener) {
        // Replaces any earlier listener; only one is notified.
        changeListener = listener;
    }

}
