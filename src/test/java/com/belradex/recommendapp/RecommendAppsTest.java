/*
 * Robolectric tests for the recommended-apps screen: listing, filtering by type, downloading
 * through the system DownloadManager, installing and opening an app, caching the fetched list, and
 * retrying after a failed request. It also provides two static helpers that the joke tests reuse.
 * fresh nulls a class's static self-typed fields so each singleton is rebuilt for the current
 * test's application. pullDown fakes a finger drag that triggers pull-to-refresh. Each test starts
 * StubServer and clears the module singletons in setUp, opens the Activity with open, and reads
 * the visible row names with names.
 */
package com.belradex.recommendapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dallazo.Hosted;
import com.dallazo.util.PreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecommendAppsTest {

    /**
     * Kept so a test can pause, resume or destroy the Activity and reach it through get().
     */
    private ActivityController<ActivityRecommendApps> mController;
    private ListView mList;

    /** 模块的单例记着上一个测试的 Context 和列表：每个测试从头来。 */
    public static void fresh(Class<?>... singletons) throws Exception {
        for (Class<?> c : singletons) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                // Only static fields whose type is exactly the class itself are cleared; other
                // statics keep their values.
                if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    // Nulling the field makes the next getInstance build a new instance against
                    // this test's Context, as PreferencesUtil.getInstance does.
                    f.set(null, null);
                }
            }
        }
    }

    /** 手指在 v 上从上往下拖 400 像素再松开。 */
    public static void pullDown(View v) {
        long t = SystemClock.uptimeMillis();
        // Finger y positions in pixels at 50 ms steps: down at 10, then moves to 60, 210 and 410,
        // a 400-pixel drag at x = 50.
        int[] ys = { 10, 60, 210, 410 };
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, 50, ys[i], 0));
        }
        // Releases at the last position 250 ms after the down, which ends the gesture.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 50, 410, 0));
    }

    @Before
    public void setUp() throws Exception {
        Hosted.server();
        // PreferencesUtil is cleared too, so its SharedPreferences is reopened for this test's
        // application.
        fresh(RecommendAppsManager.class, NetworkManager.class, PackageInstalledManager.class, PreferencesUtil.class);
    }

    private void open(Intent intent) {
        // setup() takes the Activity to resumed, which starts loading the list.
        mController = Robolectric.buildActivity(ActivityRecommendApps.class, intent).setup();
        mList = (ListView) mController.get().findViewById(R.id.lvList);
    }

    private List<String> names() {
        Hosted.idle(100);
        List<String> names = new ArrayList<String>();
        // Only rows that exist as child views are read, and rows the adapter made invisible are
        // skipped.
        for (int i = 0; i < mList.getChildCount(); i++) {
            View row = mList.getChildAt(i);
            if (row.getVisibility() == View.VISIBLE) {
                names.add(((TextView) row.findViewById(R.id.tvAppName)).getText().toString());
            }
        }
        // Sorted so the assertions do not depend on the order in which the server lists the apps.
        java.util.Collections.sort(names);
        return names;
    }

    private Button button(String name) {
        for (int i = 0; i < mList.getChildCount(); i++) {
            // Matches on the displayed name; returns null when no child row shows it.
            if (name.equals(((TextView) mList.getChildAt(i).findViewById(R.id.tvAppName)).getText().toString())) {
                return (Button) mList.getChildAt(i).findViewById(R.id.btnDownload);
            }
        }
        return null;
    }

    @Test
    public void listDownloadInstallAndOpen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        open(new Intent());
        Hosted.idle(1000);
        // The server sends five apps (see loadedListIsCachedAndTypeFilters), but only three are
        // shown.
        assertTrue(Hosted.await(() -> mList.getCount() == 3));
        // 不含本应用（com.dallazo）和下载数为 0 的“计算器”
        assertEquals("[天气助手, 记事本, 连连看]", names().toString());
        Hosted.idle(500);
        Hosted.shot(mController.get(), "recommend-apps");

        Button download = button("天气助手");
        assertEquals("下载", download.getText().toString());
        download.performClick();
        // The button starts a service with a named action rather than downloading itself, so the
        // test then runs that service by hand.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("com.dallazo.recommendapp.MyDownloadService", start.getAction());
        // Passes flags 0 and start id 1 to onStartCommand, which queues the request read below.
        Robolectric.buildService(MyDownloadService.class, start).create().startCommand(0, 1);

        // 系统下载服务的一份：把请求的文件下到目标位置，再广播下载完成
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The latest request's id is taken as the request count minus one.
        long id = shadowOf(dm).getRequestCount() - 1;
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        assertEquals("http://files.example/files/apk/weather.apk", shadowOf(request).getUri().toString());
        File apk = new File(shadowOf(request).getDestination().getPath());
        // The destination's parent directory is created before the copy, which needs it to exist.
        apk.getParentFile().mkdirs();
        InputStream in = new URL(shadowOf(request).getUri().toString()).openStream();
        Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        in.close();
        // The completion broadcast carries the request id; the installer intent checked next is
        // what the app starts in reply.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Hosted.idle(100);
        Intent install = shadowOf(app).getNextStartedActivity();
        // The installer is asked for through the APK MIME type and a file Uri pointing at the
        // downloaded file.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertTrue(apk.length() > 0);

        // 安装器装好后系统广播 PACKAGE_ADDED：接收器打开这个应用
        ComponentName main = new ComponentName("com.example.weather", "com.example.weather.Main");
        // Registers the package with a launcher activity so a launch intent can be resolved for
        // it.
        PackageInfo info = new PackageInfo();
        info.packageName = main.getPackageName();
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // Robolectric 登记清单里的接收器时丢了 <data android:scheme="package">：像系统那样把广播交给清单里的接收器
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.weather"));
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction(Intent.ACTION_PACKAGE_ADDED)) {
                // Every registered receiver whose filter has PACKAGE_ADDED gets the broadcast
                // directly on the test thread.
                w.broadcastReceiver.onReceive(app, added);
            }
        }
        Hosted.idle(100);
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        // The install is reported through MobclickAgent; its RECORDS list must hold the event that
        // names the package.
        assertTrue(MobclickAgent.RECORDS.contains("onEvent appinstalled com.example.weather"));

        // 列表重画时这一行变成“打开”，点了启动它；回到页面时已装的应用不再列出
        ((android.widget.BaseAdapter) mList.getAdapter()).notifyDataSetChanged();
        Hosted.idle(100);
        button("天气助手").performClick();
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        mController.pause().resume();
        assertEquals("[记事本, 连连看]", names().toString());
    }

    @Test
    public void failedRequestStopsSpinnerAndPullDownRetries() throws Exception {
        // Starting without a network means the first automatic load fails.
        Hosted.network(-1);
        open(new Intent());
        View progress = mController.get().findViewById(R.id.pull_to_refresh_progress);
        View refresh = mController.get().findViewById(R.id.ribenren);
        // Lets the failing first load run before the spinner is checked.
        Hosted.idle(1500);
        assertTrue(Hosted.await(() -> progress.getVisibility() == View.GONE));
        pullDown(refresh);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertTrue(Hosted.await(() -> progress.getVisibility() == View.GONE));
        // No rows appear after two failed requests.
        assertEquals(0, names().size());

        // Wi-Fi 连上（模块的接收器记下），下拉重试
        Hosted.network(ConnectivityManager.TYPE_WIFI);
        pullDown(refresh);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // 先排版再画（不推主线程，免得回答先到）：头部拉出来、正在刷新
        View decor = mController.get().getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        Hosted.shot(mController.get(), "recommend-refreshing");
        // Success needs both the three names and the hidden spinner; await idles the looper, which
        // delivers the response.
        assertTrue(Hosted.await(() -> names().size() == 3 && progress.getVisibility() == View.GONE));
    }

    @Test
    public void loadedListIsCachedAndTypeFilters() throws Exception {
        open(new Intent());
        Hosted.idle(1000);
        assertTrue(Hosted.await(() -> mList.getCount() == 3));
        // 服务器的回答存下来了：缓存里是整份列表（5 项）
        assertEquals(5, HttpGetRecommendAppList.getCacheData(mController.get()).size());
        // The manager's list holds the three apps the screen showed, not all five cached entries.
        assertEquals(3, RecommendAppsManager.getInstance(mController.get()).getRecommendApps().size());
        // The Activity is fully torn down but the module singletons stay, so the next open reuses
        // the list held in memory.
        mController.pause().stop().destroy();

        // 第二次打开用内存里的列表，按类型分：rating "2" 是游戏，"1" 是应用
        open(new Intent().putExtra(ActivityRecommendApps.TYPE, ActivityRecommendApps.TYPE_GAME));
        // With TYPE_GAME only the game remains; names() idles 100 ms first so the rows are bound.
        assertEquals("[连连看]", names().toString());
        assertEquals("热门游戏", ((TextView) mController.get().findViewById(R.id.tvTitle)).getText().toString());
        Hosted.shot(mController.get(), "recommend-games");
        open(new Intent().putExtra(ActivityRecommendApps.TYPE, ActivityRecommendApps.TYPE_APP));
        assertEquals("[天气助手, 记事本]", names().toString());
        assertEquals("热门应用", ((TextView) mController.get().findViewById(R.id.tvTitle)).getText().toString());
    }
}
