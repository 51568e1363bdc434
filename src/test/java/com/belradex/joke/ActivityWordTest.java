/*
 * Robolectric tests for the joke screen. The screen is a pager of joke lists loaded from
 * StubServer, with tab titles that switch pages, a load-more footer, a long-press menu that shares
 * or copies a joke, pull-to-refresh, and a last page of entries that open other screens. setUp
 * clears the NetworkManager and DeviceInfoManager singletons so no earlier test's Context lingers,
 * then builds the Activity. The helpers tab, shown and row find the visible page's list and read
 * its items. Checks poll with Hosted.await because loading runs on real background threads.
 */
package com.belradex.joke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belradex.recommendapp.ActivityRecommendApps;
import com.belradex.recommendapp.RecommendAppsTest;
import com.dallazo.Hosted;
import com.dallazo.activity.ActivityKuRing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityWordTest {

    /**
     * Built fresh in setUp for every test.
     */
    private ActivityWord mActivity;
    /**
     * Holds one list page per tab; shown() picks the child page that sits at the pager's scroll
     * position.
     */
    private ViewPager mPager;

    @Before
    public void setUp() throws Exception {
        Hosted.server();
        RecommendAppsTest.fresh(NetworkManager.class, DeviceInfoManager.class);
        // setup() takes the Activity through create, start and resume, so the first page starts
        // loading here.
        mActivity = Robolectric.buildActivity(ActivityWord.class).setup().get();
        mPager = (ViewPager) mActivity.findViewById(R.id.vpPager);
        // Runs the work posted during creation for 500 ms of looper time before each test body.
        Hosted.idle(500);
    }

    /** 点页签，等翻页停下 */
    private void tab(int titleId) {
        mActivity.findViewById(titleId).performClick();
        // The click only starts a smooth scroll. Twenty rounds of 50 ms idle plus computeScroll
        // (one second in all) drive it to rest, so shown() then finds the new page.
        for (int i = 0; i < 20; i++) {
            Hosted.idle(50);
            mPager.computeScroll();
        }
    }

    /** 正显示的那一页的列表 */
    private ListView shown() {
        for (int i = 0; i < mPager.getChildCount(); i++) {
            View page = mPager.getChildAt(i);
            // The page on screen is the child whose left edge equals the pager's scroll offset.
            // The method returns null while a scroll sits between pages.
            if (page.getLeft() == mPager.getScrollX()) {
                return (ListView) page.findViewById(R.id.lvList);
            }
        }
        return null;
    }

    private static String row(ListView list, int position) {
        Object item = list.getAdapter().getItem(position);
        // Items that are not jokes come out as their string form, which is "null" for a null item.
        return item instanceof ModelJoke ? ((ModelJoke) item).getContent() : String.valueOf(item);
    }

    @Test
    public void threeJokePagesLoadPageThroughAndLongPressSharesOrCopies() throws Exception {
        // 第一页（审核中）：只有两条，没有更多
        final ListView hesitate = shown();
        // getCount includes the footer row, so 3 means two jokes plus the footer.
        assertTrue(Hosted.await(() -> hesitate.getCount() == 3));
        assertEquals("儿子问我为什么月亮跟着车走，我说它想搭便车。", row(hesitate, 0));
        // The footer button's parent is hidden once the server reports no more jokes.
        assertEquals(View.GONE, ((View) hesitate.findViewById(R.id.btnLoadingMoreId).getParent()).getVisibility());
        Hosted.idle(200);
        Hosted.shot(mActivity, "joke-hesitate");

        // 第二页（最新）：头 20 条，“加载更多”取下一批，没有更多后底部消失
        tab(R.id.tvTitle2);
        final ListView recent = shown();
        // 21 rows are the first 20 jokes plus the footer.
        assertTrue(Hosted.await(() -> recent.getCount() == 21));
        assertEquals("奶奶总给我夹菜，怕我饿着，虽然我刚吃完第三碗。", row(recent, 0));
        Hosted.idle(200);
        Hosted.shot(mActivity, "joke-recent");
        // Scrolls the footer into view for the screenshot.
        recent.setSelection(20);
        Hosted.idle(200);
        Hosted.shot(mActivity, "joke-recent-more");
        View more = recent.findViewById(R.id.btnLoadingMoreId);
        more.performClick();
        // One more joke arrives, so it sits at position 20 and the footer moves to 21, the
        // position long-pressed below.
        assertTrue(Hosted.await(() -> recent.getCount() == 22));
        assertEquals("老师：你为什么迟到？学生：因为路上有个牌子写着“学校慢行”。", row(recent, 20));
        assertEquals(View.GONE, ((View) more.getParent()).getVisibility());
        // 长按尾部那一行：没有笑话，什么也不做
        assertFalse(recent.getOnItemLongClickListener().onItemLongClick(recent, null, 21, 21));

        // 长按一条：“复制”放进剪贴板，“分享”交给系统的分享
        recent.getOnItemLongClickListener().onItemLongClick(recent, recent.getChildAt(0), 0, 0);
        // The long press opens a list dialog whose items, as asserted next, are share at index 0
        // and copy at index 1.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("[分享, 复制]", java.util.Arrays.toString(shadowOf(dialog).getItems()));
        shadowOf(dialog).clickOnItem(1);
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(row(recent, 0), clipboard.getText().toString());
        assertEquals("已经复制到粘贴板", ShadowToast.getTextOfLatestToast());
        recent.getOnItemLongClickListener().onItemLongClick(recent, recent.getChildAt(1), 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Sharing starts a chooser; the intent it wraps in EXTRA_INTENT carries the joke text.
        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(row(recent, 1), send.getStringExtra(Intent.EXTRA_TEXT));

        // 第三页（热门）：赞多的
        tab(R.id.tvTitle3);
        final ListView hot = shown();
        // More than one row with a non-null first item means jokes arrived, not just the footer.
        assertTrue(Hosted.await(() -> hot.getCount() > 1 && hot.getAdapter().getItem(0) != null));
        assertEquals("天气预报说今天有雨，我带了伞，结果雨也请假了。", row(hot, 0));

        // 第四页：游戏、铃声、应用
        tab(R.id.tvTitle4);
        ListView entries = shown();
        // This page holds exactly three fixed entries and no footer.
        assertEquals(3, entries.getCount());
        Hosted.shot(mActivity, "joke-more");
        // Expected TYPE extra for each entry. The null marks the ringtone entry, which opens
        // ActivityKuRing with no TYPE extra, so getStringExtra returns null.
        String[] types = { ActivityRecommendApps.TYPE_GAME, null, ActivityRecommendApps.TYPE_APP };
        for (int i = 0; i < 3; i++) {
            entries.performItemClick(entries.getChildAt(i), i, i);
            // Each started Activity is taken off the shadow's queue before the next click, so each
            // check pairs with its own click.
            Intent started = shadowOf(mActivity).getNextStartedActivity();
            Class<?> screen = types[i] == null ? ActivityKuRing.class : ActivityRecommendApps.class;
            assertEquals(screen.getName(), started.getComponent().getClassName());
            assertEquals(types[i], started.getStringExtra(ActivityRecommendApps.TYPE));
        }
    }

    @Test
    public void pullDownAsksOnlyForNewerAndFailureStopsSpinner() throws Exception {
        final ListView hesitate = shown();
        assertTrue(Hosted.await(() -> hesitate.getCount() == 3));
        // The list's parent is the pull-to-refresh container that takes the drag and holds the
        // progress spinner.
        View refresh = (View) hesitate.getParent();
        final View progress = refresh.findViewById(R.id.pull_to_refresh_progress);
        // 服务器没有更新的：列表不重复、不变
        RecommendAppsTest.pullDown(refresh);
        // The spinner shows straight after the drag and must hide once the request finishes.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertTrue(Hosted.await(() -> progress.getVisibility() == View.GONE));
        assertEquals(3, hesitate.getCount());

        // 网络断了（模块的接收器记下）：请求失败，转圈停下
        Hosted.network(-1);
        // After the disconnect broadcast, the module's NetworkManager instance has recorded state
        // NULL.
        assertEquals(NetworkManager.NetworkState.NULL, NetworkManager.getInstance(mActivity).networkState);
        RecommendAppsTest.pullDown(refresh);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertTrue(Hosted.await(() -> progress.getVisibility() == View.GONE));
        // A failed refresh keeps the rows already loaded.
        assertEquals(3, hesitate.getCount());
    }
}
