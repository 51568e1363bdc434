/*
 * Application subclass used under Robolectric that prepares the test process before handing over
 * to MyApp.onCreate. It marks external storage as mounted, stops failed host lookups from being
 * cached, and forces one native bitmap decode on the main thread. All three happen before
 * super.onCreate, so MyApp's own startup already sees them.
 */
package com.dallazo;

import android.graphics.BitmapFactory;
import android.os.Environment;

import com.dallazo.app.MyApp;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.Security;

/**
 * 宿主的设备设置：手机插着 SD 卡（Robolectric 默认没有外部存储）。其余都是 MyApp 自己。
 * 由 robolectric.properties 的 application= 指定。
 */
public class HostApp extends MyApp {

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 域名解析：JDK 按 hosts 文件解析时，线程被打断（如 cancel(true) 停下的下载任务）就读不到文件，
        // 这次失败默认记 10 秒，整个进程这期间都连不上替身服务器。手机上打断不影响解析：失败不记
        Security.setProperty("networkaddress.cache.negative.ttl", "0");
        // 原生图形：先在主线程解一次文件描述符，让 JNI 常量类在这里取好。第一次若落在后台线程
        // （封面在 AsyncTask 里解码）上，偶尔找不到 java/nio 的类，整个测试进程中止（exit 134）
        try (FileInputStream in = new FileInputStream("/dev/null")) {
            // The decode result is ignored; only the fact that the first decode runs on the main
            // thread matters.
            BitmapFactory.decodeFileDescriptor(in.getFD());
        } catch (IOException e) {
            // A failure to open /dev/null aborts application startup instead of being swallowed.
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
