/*
 * Gives device identifiers for requests through one lazily created instance that returns the
 * phone's IMEI from TelephonyManager and the model name from Build.MODEL. The instance holds no
 * state, so every call reads the system values again.
 */
package com.belradex.joke;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 设备信息
 */
public class DeviceInfoManager {

    private static DeviceInfoManager mInstance;

    private DeviceInfoManager() {
    }

    public static DeviceInfoManager getInstance(Context context) {
        // Double-checked creation: the outer test skips locking once the instance exists, and the
        // inner test stops two threads that both saw null from each creating one.
        if (mInstance == null) {
            synchronized (DeviceInfoManager.class) {
                if (mInstance == null) {
                    mInstance = new DeviceInfoManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 设备号(IMEI)，取不到时为空字符串（调用处直接对它做URL编码）
     */
    public String getDeviceID(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        return deviceId == null ? "" : deviceId;
    }

    /**
     * 手机型号
     */
    public String getPhoneType() {
        return Build.MODEL;
    }
}
