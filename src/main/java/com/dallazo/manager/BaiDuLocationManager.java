/*
 * Wraps a Baidu LocationClient in a lazily created shared instance that reports a location fix to
 * a caller-supplied listener. startGetLocation stores the listener, applies the request options
 * and starts the client. The inner listener forwards the first non-null fix and then stops the
 * client, so each start yields at most one callback despite the 5000 ms scan span.
 */
package com.dallazo.manager;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dallazo.app.MyApp;

/**
 * BaiDuLocationManager
 *
 */
public class BaiDuLocationManager {

    private static BaiDuLocationManager mInstance;
    private LocationClient mLocationClient = null;
    private BDLocationListener myListener = new MyLocationListenner();
    private Context mContext;
    /**
     * Replaced on each startGetLocation call, so only the most recent listener receives a fix.
     */
    OnBaiDuLocationListener listener;
    
    public BaiDuLocationManager() {
        mContext = MyApp.mInstance;
        mLocationClient = new LocationClient(mContext);
        mLocationClient.registerLocationListener(myListener);
    }
    
    public static BaiDuLocationManager getInstance() {
        if (mInstance == null) {
            synchronized (BaiDuLocationManager.class) {
                if (mInstance == null) {
                    mInstance = new BaiDuLocationManager();
                }
            }
        }
        return mInstance;
    }
    
    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(false);                   //不打开GPS
        option.setCoorType("bd09ll");               //返回坐标类型
        option.setServiceName("com.baidu.location.service_v2.9");
        option.setPoiExtraInfo(true);
        option.setAddrType("all");                  //要求返回详细地址
        option.setScanSpan(5000);                   //设置定位请求间隔时间为5000ms
        option.setPriority(2);                      // 设置定位优先级
        option.setPoiNumber(10);
        option.disableCache(true);                  // 禁止启用缓存定位
        mLocationClient.setLocOption(option);
    }
    
    public void startGetLocation(OnBaiDuLocationListener locationListener) {
        listener = locationListener;
        setLocationOption();
        mLocationClient.start();
    }
    
    public void stopGetLocation() {
        mLocationClient.stop();
    }
    
    public interface OnBaiDuLocationListener{
        public void onSuccess(BDLocation location);
    }
    
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Null fixes are ignored, and the client keeps running until a real fix arrives.
            if (location != null) {
                if (listener != null) {
                    listener.onSuccess(location);
                }
                stopGetLocation();
            }
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {
            
        }
    }
}
