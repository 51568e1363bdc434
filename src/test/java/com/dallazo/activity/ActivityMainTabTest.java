/*
 * Drives the five-tab main screen with the real TabHost code running through the tab host shadows,
 * so every tab page is a live activity. setUp prepares the hosted helpers and resets state. It
 * then presets a repeat run on mobile data with the welcome dialog already seen, and each test
 * flips one preference or the network state to reach its branch. start() and tap() idle 300 ms
 * after acting, so tab pages and their posted work are done before the checks.
 */
package com.dallazo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dallazo.Hosted;
import com.dallazo.R;
import com.dallazo.fragment.MyLoveTest;
import com.dallazo.manager.GlobalDataManager;
import com.dallazo.manager.NetworkManager;
import com.dallazo.util.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityMainTabTest {

    private PreferencesUtil mPrefs;

    @Before
    public void setUp() throws Exception {
        Hosted.server();
        Hosted.media();
        Hosted.fresh();
        mPrefs = PreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
        // 不是首次、移动网络：停在 My Love 页签；欢迎框已看过
        mPrefs.putBoolean("FIRST_MY_LOVE", false);
        mPrefs.putBoolean("showWelcomeDialog", true);
        network(NetworkManager.NetworkState.MOBILE);
    }

    private static void network(NetworkManager.NetworkState state) {
        // Writes the shared NetworkManager field directly; the choice of first tab depends on it,
        // as the test below shows.
        NetworkManager.getInstance(RuntimeEnvironment.getApplication()).networkState = state;
    }

    private static ActivityMainTab start() {
        ActivityMainTab main = Robolectric.buildActivity(ActivityMainTab.class).setup().get();
        Hosted.idle(300);
        return main;
    }

    private static void tap(ActivityMainTab main, int tab) {
        main.getTabWidget().getChildAt(tab).performClick();
        Hosted.idle(300);
    }

    private static TextView title(View tab) {
        return (TextView) tab.findViewById(R.id.title);
    }

    @Test
    public void fiveTabsEachRunItsActivityInside() throws Exception {
        ActivityMainTab main = start();
        TabWidget tabs = main.getTabWidget();
        // The titles are taken from the activity itself, so the loop checks where they are placed,
        // not what they say.
        String[] titles = main.mTabTitles;
        assertEquals(5, tabs.getChildCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(titles[i], title(tabs.getChildAt(i)).getText().toString());
        }
        assertEquals(0, main.getTabHost().getCurrentTab());
        assertTrue(main.getCurrentActivity() instanceof FragmentActivityMyLove);

        tap(main, 2);
        assertTrue(main.getCurrentActivity() instanceof FragmentActivityDiscovery);
        // The page's decor view is the tab content itself, because the Manager shadow hands the
        // page window to the TabHost.
        assertSame(main.getCurrentActivity().getWindow().getDecorView(), main.getTabHost().getCurrentView());
        TextView discoveryTitle = (TextView) main.getTabHost().getCurrentView().findViewById(R.id.tvTitle);
        assertEquals("去发现", discoveryTitle.getText().toString());
        // The selected tab's title turns opaque white, while the other titles keep their
        // unselected colour.
        assertEquals(0xFFFFFFFF, title(tabs.getChildAt(2)).getCurrentTextColor());
        assertEquals(0xFF526353, title(tabs.getChildAt(0)).getCurrentTextColor());
        Hosted.shot(main, "main-tab-discovery");
        // Visits the remaining tabs in an order that ends back on tab 0, checking the current
        // index and taking a screenshot each time.
        for (int i : new int[] {1, 3, 4, 0}) {
            tap(main, i);
            assertEquals(i, main.getTabHost().getCurrentTab());
            Hosted.shot(main, "main-tab-" + i);
        }
    }

    /** 首次运行或 Wi-Fi：随机停在“今日推荐”或“去发现”，记下的位置与之相同；否则停在 My Love 页签。 */
    @Test
    public void firstRunOrWifiOpensTodayOrDiscoveryElseMyLove() {
        // A repeat run on mobile data opens the My Love tab, and the stored position is 0.
        assertEquals(0, start().getTabHost().getCurrentTab());
        assertEquals(0, GlobalDataManager.getInstance().getLastPlayViewPosition());

        mPrefs.putBoolean("FIRST_MY_LOVE", true);
        // Each start() builds a new main activity, so this start sees the first-run flag. The
        // random choice must be tab 1 or tab 2.
        int tab = start().getTabHost().getCurrentTab();
        assertTrue(tab == 1 || tab == 2);
        assertEquals(tab, GlobalDataManager.getInstance().getLastPlayViewPosition());
        // The first run clears the flag, so the next start is not a first run.
        assertFalse(mPrefs.getBoolean("FIRST_MY_LOVE", true));

        network(NetworkManager.NetworkState.WIFI);
        // Not a first run, but on Wi-Fi, so the start still avoids tab 0.
        assertNotEquals(0, start().getTabHost().getCurrentTab());
    }

    /** 页签的页面随宿主 pause/resume，切回时再 resume：在“更多”登录回来显示名字，别处退出后切回显示未登录。 */
    @Test
    public void shownTabResumesWithTheHostAndWhenSwitchedBackTo() {
        // The controller is kept so that the host's own pause and resume can be driven.
        ActivityController<ActivityMainTab> controller = Robolectric.buildActivity(ActivityMainTab.class).setup();
        ActivityMainTab main = controller.get();
        Hosted.idle(300);
        tap(main, 4);
        Activity more = main.getCurrentActivity();
        TextView name = (TextView) more.findViewById(R.id.tvSubscriberInfo);
        assertEquals("未登录", name.getText().toString());
        // The tap only records the login intent. The login itself is done directly by
        // MyLoveTest.login() while the host is paused.
        name.performClick();
        assertEquals(ActivitySubscriber.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        controller.pause();
        MyLoveTest.login();
        // Resuming the host resumes the shown tab, and that tab's resume refreshes the name.
        controller.resume();
        assertEquals("听书人", name.getText().toString());

        tap(main, 0);
        // Logs out while another tab is showing. Switching back to tab 4 must resume it, which
        // shows the logged-out text again.
        GlobalDataManager.getInstance().setSubscriberInfo(null);
        tap(main, 4);
        assertEquals("未登录", name.getText().toString());
        Hosted.settle();
    }

    /** 再点当前页签退回该页签的根；在根上按返回键询问是否退出。 */
    @Test
    public void tappingCurrentTabPopsItsFragmentsAndBackAtRootAsksToExit() {
        ActivityMainTab main = start();
        tap(main, 2);
        FragmentActivity discovery = (FragmentActivity) main.getCurrentActivity();
        final GridView channels = (GridView) discovery.findViewById(R.id.gvChannel);
        // Waits until the grid has more than four channels, so that position 4 exists.
        Hosted.await(() -> channels.getCount() > 4);
        channels.performItemClick(null, 4, 0);
        Hosted.idle(300);
        assertEquals(1, discovery.getSupportFragmentManager().getBackStackEntryCount());

        // A second tap on the current tab empties its back stack and does not ask to exit.
        tap(main, 2);
        assertEquals(0, discovery.getSupportFragmentManager().getBackStackEntryCount());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Back on the root page opens the exit confirmation as an alert dialog.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Hosted.idle(100);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("确定要退出吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** 欢迎框只出现一次，“好的”打开帮助页。 */
    @Test
    public void welcomeDialogShowsOnceAndOkOpensHelp() throws Exception {
        // False means the welcome dialog has not been seen yet, so this start shows it.
        mPrefs.putBoolean("showWelcomeDialog", false);
        ActivityMainTab main = start();
        // The dialogs only appear after a delay, hence 2 s of idling.
        Hosted.idle(2000);
        Dialog welcome = ShadowDialog.getShownDialogs().get(0);
        assertTrue(((TextView) welcome.findViewById(R.id.tvTitle)).getText().toString().endsWith("欢迎您"));
        // This second button is hidden in the welcome dialog. Its absence from every dialog on the
        // next start shows that the welcome dialog does not come back.
        assertEquals(View.GONE, welcome.findViewById(R.id.umeng_update_id_ok_1).getVisibility());
        Hosted.shot(welcome.getWindow().getDecorView(), "welcome-dialog");
        welcome.findViewById(R.id.umeng_update_id_ok).performClick();
        assertFalse(welcome.isShowing());
        assertEquals(ActivityHelp.class.getName(),
                shadowOf((android.app.Activity) main).getNextStartedActivity().getComponent().getClassName());

        // Forgets the earlier dialogs so only the second start's dialogs are checked.
        ShadowDialog.reset();
        start();
        Hosted.idle(2000);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertNull(dialog.findViewById(R.id.umeng_update_id_ok_1));
        }
    }

    /** 存下的登录在启动时恢复；没有令牌就不恢复。 */
    @Test
    public void storedLoginIsRestored() {
        start();
        assertNull(GlobalDataManager.getInstance().getSubscriberInfo());

        // All four parts of a stored login. The start above, with no token, restored nothing.
        mPrefs.putString("tokenKey", "t-1");
        mPrefs.putString("uidKey", "10001");
        mPrefs.putString("nickNameKey", "读者");
        mPrefs.putString("loginTypeKey", "EMAIL");
        start();
        assertEquals("t-1", GlobalDataManager.getInstance().getSubscriberInfo().getToken());
        assertEquals("读者", GlobalDataManager.getInstance().getSubscriberInfo().getName());
        assertEquals("EMAIL", GlobalDataManager.getInstance().getSubscriberInfo().getPlatform());
    }

    /** 2 秒后比对最新版本：有新版本时弹出应用自己的更新框，“立即更新”交给下载。 */
    @Test
    public void newerReleaseShowsUpdateDialogAndOkStartsDownload() throws Exception {
        ActivityMainTab main = start();
        Hosted.idle(2000);
        Dialog update = ShadowDialog.getLatestDialog();
        String text = ((TextView) update.findViewById(R.id.umeng_update_content)).getText().toString();
        // The message is built from the release data: version, size in MB with two decimals, a
        // blank line, then the release notes.
        assertTrue(text, text.startsWith("最新版本:1.1\n新版本大小:5.00M\n\n更新内容\n新增电台节目单"));
        assertEquals(View.VISIBLE, update.findViewById(R.id.umeng_update_wifi_indicator).getVisibility());
        Hosted.shot(update.getWindow().getDecorView(), "update-dialog");

        update.findViewById(R.id.umeng_update_id_ok).performClick();
        assertFalse(update.isShowing());
        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one download request, and its URI is the release file.
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals("http://files.example/files/apk/app-1.1.apk", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
    }

    /** 已装的就是最新版本：不弹更新框。 */
    @Test
    public void noNewerReleaseShowsNoDialog() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Raises the installed versionCode to 2, so the server's release is no longer newer and no
        // update dialog opens.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        start();
        Hosted.idle(2000);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
