package com.dallazo;

import android.os.Environment;

import com.dallazo.app.MyApp;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * 宿主的设备设置：手机插着 SD 卡（Robolectric 默认没有外部存储）。其余都是 MyApp 自己。
 * 由 robolectric.properties 的 application= 指定。
 */
public class HostApp extends MyApp {

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        super.onCreate();
    }
}
