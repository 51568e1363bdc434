package com.dallazo;

import android.graphics.BitmapFactory;
import android.os.Environment;

import com.dallazo.app.MyApp;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * 宿主的设备设置：手机插着 SD 卡（Robolectric 默认没有外部存储）。其余都是 MyApp 自己。
 * 由 robolectric.properties 的 application= 指定。
 */
public class HostApp extends MyApp {

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 原生图形：先在主线程解一次文件描述符，让 JNI 常量类在这里取好。第一次若落在后台线程
        // （封面在 AsyncTask 里解码）上，偶尔找不到 java/nio 的类，整个测试进程中止（exit 134）
        try (FileInputStream in = new FileInputStream("/dev/null")) {
            BitmapFactory.decodeFileDescriptor(in.getFD());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
