/*
 * Static helpers shared by the tests and the AppStart walk: starting StubServer, resetting
 * singletons, registering MediaPlayer data, switching the reported network, advancing the main
 * looper, waiting for background work and saving screenshots. AsyncTasks run on real threads while
 * the main looper only moves when told to. For that reason await and settle alternate between
 * running the looper and checking a condition. idle moves the looper's clock forward, while await
 * only runs what is already due, in real time.
 */
package com.dallazo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * 启动入口和测试共用的宿主部分：启动替身服务器、登记媒体信息、切换网络、推进主线程、等后台任务、截图。
 */
public final class Hosted {

    private Hosted() {
    }

    public static void server() {
        stubserver.StubServer.start();
    }

    /**
     * Robolectric 每个测试换一个应用和数据目录，应用的单例却留着上一个测试的数据库、设置和数据：
     * 清掉它们，下次 getInstance 时按这个测试的应用重建。需要时在测试开头调。
     */
    public static void fresh() throws Exception {
        // Each pair is a class name and its static instance field. Class.forName or
        // getDeclaredField throws if either is missing, which fails the test.
        String[][] singletons = { { "i88.utility.sqlite.SQLiteHelper", "s_Instance" },
                { "com.dallazo.util.PreferencesUtil", "mInstance" }, { "com.dallazo.util.BusinessUtil", "mInstance" },
                { "com.dallazo.manager.GlobalDataManager", "mInstance" },
                { "com.dallazo.manager.FavoriteBooksManager", "mInstance" },
                { "com.dallazo.manager.GetFrontPageDataManager", "mInstance" },
                { "com.dallazo.manager.NetworkManager", "mInstance" },
                { "com.dallazo.download.DownloadManager", "mInstance" },
                { "com.dallazo.manager.AlarmWakeupManager", "mInstance" } };
        for (String[] s : singletons) {
            java.lang.reflect.Field field = Class.forName(s[0]).getDeclaredField(s[1]);
            field.setAccessible(true);
            // Nulling the field makes the next getInstance build anew against the current test's
            // application.
            field.set(null, null);
        }
    }

    /**
     * Robolectric 的 MediaPlayer 只认登记过媒体信息的数据源：每个数据源都按替身服务器的音频登记
     * （3 秒长，准备 100ms）。每个测试开始时都要调（Robolectric 在测试之间清掉它）。
     */
    public static void media() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(3000, 100);
            }
        });
    }

    /**
     * 系统的网络变成 type（ConnectivityManager.TYPE_WIFI 或 TYPE_MOBILE，-1 为没有网络），
     * 另一种断开；像系统那样广播 CONNECTIVITY_ACTION 并处理掉。
     */
    public static void network(int type) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 先清活动网络：设成 null 时 Robolectric 会清掉各类型的网络
        shadowOf(cm).setActiveNetworkInfo(null);
        // 广播带上连上的那个网络；没有网络时带上断开的 Wi-Fi
        NetworkInfo changed = null;
        // For TYPE_WIFI, Wi-Fi is connected and active and mobile is disconnected. For -1, both
        // are disconnected and no network is active.
        for (int t : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
            boolean on = t == type;
            NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, t, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
            shadowOf(cm).setNetworkInfo(t, info);
            if (on) {
                shadowOf(cm).setActiveNetworkInfo(info);
            }
            // changed takes the connected info, or the first (Wi-Fi) disconnected one when neither
            // is on; for TYPE_MOBILE the mobile entry replaces Wi-Fi because it is on.
            if (on || changed == null) {
                changed = info;
            }
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, changed));
        // Idling the main looper delivers the broadcast to receivers before this returns, so
        // callers can assert the new state right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 主线程按 100ms 一步推进 ms 毫秒。 */
    public static void idle(long ms) {
        // Steps are at most 100 ms. For 250 ms they are 100, 100 and 50, so tasks scheduled within
        // the span run close to their due time. For 0, no step is taken.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - t)));
        }
    }

    /** 等 AsyncTask 线程池里的任务都做完，再把它们的结果在主线程上处理掉。 */
    public static void settle() {
        final java.util.concurrent.ThreadPoolExecutor pool =
                (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        // An idle active count plus an empty queue means no task is running or waiting. The await
        // result is not checked, so after 10 s the method goes on anyway.
        await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        // The 100 ms idle runs the results that the finished tasks posted to the main thread.
        idle(100);
    }

    /** AsyncTask 在真实后台线程上跑：一边推进主线程一边等，直到条件成立（最多 10 秒）。 */
    public static boolean await(BooleanSupplier done) {
        // The deadline is wall-clock time, not looper time, because idle() here does not advance
        // the looper clock.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                // The short sleep gives background threads time to work between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait with false, without checking the condition again.
                return false;
            }
        }
        // One last check after the deadline, so a condition met at the very end still counts.
        return done.getAsBoolean();
    }

    /** 把界面画成 PNG，写到 target/screens/name.png。 */
    public static File shot(Activity activity, String name) throws Exception {
        return shot(activity.getWindow().getDecorView(), name);
    }

    /** 把一个窗口的根视图（如对话框的 getWindow().getDecorView()）画成 PNG。 */
    public static File shot(View root, String name) throws Exception {
        // Each dimension is at least 1 because createBitmap rejects zero, as for a view that was
        // never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        // 视图动画按窗口的绘制时刻推进；Robolectric 不走 ViewRootImpl 的绘制，那个时刻停着不动：换成现在
        Object attachInfo = org.robolectric.util.ReflectionHelpers.getField(root, "mAttachInfo");
        if (attachInfo != null) {
            org.robolectric.util.ReflectionHelpers.setField(attachInfo, "mDrawingTime", android.os.SystemClock.uptimeMillis());
        }
        // The root draws itself and its children into the bitmap through a software Canvas.
        root.draw(new Canvas(bitmap));
        // The path is relative, so files land under target/screens in the test run's working
        // directory.
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        // The quality value 100 is ignored for PNG, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The file is returned so callers can print its path.
        return file;
    }
}
