/*
 * Robolectric tests that open the main tab activity, switch to its third tab and drive the
 * discovery screen through its grids: the channel grid, a channel's paged book grid, a book's
 * paged chapter grid, and the resume banner. setUp prepares the Hosted fixtures, preference flags
 * and a mobile network state before each test. The helpers resolve whichever fragment currently
 * sits in the fragmentSearch container, so lookups made after a tap read the fragment that tap
 * brought in. Tests reach offline and failure paths by rewriting the NetworkManager singleton's
 * state mid-test, and wait for loads with Hosted.await conditions on grid counts.
 */
package com.dallazo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dallazo.Hosted;
import com.dallazo.R;
import com.dallazo.activity.ActivityBookPlayer;
import com.dallazo.activity.ActivityMainTab;
import com.dallazo.activity.ActivityNetworkException;
import com.dallazo.manager.GlobalDataManager;
import com.dallazo.manager.NetworkManager;
import com.dallazo.model.ModelBook;
import com.dallazo.model.ModelChannel;
import com.dallazo.player.PlayerManager;
import com.dallazo.util.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/** 发现页签：频道格子、频道的书、书的详情、上次收听提示，都从主界面的页签进入。 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiscoveryTest {

    /**
     * Robolectric's application, used for preferences, the NetworkManager singleton, the httpData
     * cache directory and the shadow that records started activities.
     */
    private Application mApp;
    /**
     * Set by openDiscovery and rebuilt by the resume test; screenshots are taken from it.
     */
    private ActivityMainTab mMain;

    @Before
    public void setUp() throws Exception {
        Hosted.server();
        Hosted.media();
        Hosted.fresh();
        mApp = RuntimeEnvironment.getApplication();
        // Both flags are written before any activity is built, so the main tab activity sees them
        // when it is created.
        PreferencesUtil.getInstance(mApp).putBoolean("FIRST_MY_LOVE", false);
        PreferencesUtil.getInstance(mApp).putBoolean("showWelcomeDialog", true);
        // Mobile is the starting state, so the first channel load goes over the network; offline
        // tests switch away from it and back.
        network(NetworkManager.NetworkState.MOBILE);
    }

    private void network(NetworkManager.NetworkState state) {
        // The state lives on the shared singleton, so it carries over to activities built later in
        // the same test until it is set again.
        NetworkManager.getInstance(mApp).networkState = state;
    }

    /** 启动主界面，点“去发现”页签，等频道出来。 */
    private FragmentActivity openDiscovery() {
        mMain = Robolectric.buildActivity(ActivityMainTab.class).setup().get();
        // Tab index 2 is the discovery tab; the resume test checks the same index through
        // getCurrentTab.
        mMain.getTabWidget().getChildAt(2).performClick();
        // The tab hosts an activity per tab, and the helpers need a FragmentActivity for its
        // support fragment manager.
        FragmentActivity discovery = (FragmentActivity) mMain.getCurrentActivity();
        final GridView channels = grid(discovery, R.id.gvChannel);
        // Nine cells is the count whose names the first test checks one by one.
        assertTrue(Hosted.await(() -> channels.getCount() == 9));
        Hosted.idle(300);
        return discovery;
    }

    private static Fragment top(FragmentActivity activity) {
        // Navigation replaces the fragment in this container, so every helper looks it up again
        // instead of caching a view.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentSearch);
    }

    private static GridView grid(FragmentActivity activity, int id) {
        return (GridView) top(activity).getView().findViewById(id);
    }

    private static String text(FragmentActivity activity, int id) {
        return ((TextView) top(activity).getView().findViewById(id)).getText().toString();
    }

    /** 点一格，让片段切换和请求跑完 */
    private static void tap(GridView grid, int position) {
        // getChildAt takes an index among the visible child views, not the adapter position; with
        // first visible position 0, position 20 maps to child 20.
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, 0);
        Hosted.idle(300);
    }

    /** 打开“小说”频道，等第一页 20 本和末尾的“加载更多”格 */
    private GridView openNovels(FragmentActivity discovery) {
        // Index 4 is the "小说" cell in the channel order asserted by the first test.
        tap(grid(discovery, R.id.gvChannel), 4);
        final GridView books = grid(discovery, R.id.gvBook);
        // 21 is a page of 20 books plus the trailing load-more cell.
        assertTrue(Hosted.await(() -> books.getCount() == 21));
        Hosted.idle(300);
        return books;
    }

    private Intent nextStarted() {
        // Each call removes the intent it returns from the shadow's queue, so a second call sees
        // the next launch or null.
        return shadowOf(mApp).getNextStartedActivity();
    }

    @Test
    public void channelGridShowsLocalCellsThenServerChannels() throws Exception {
        FragmentActivity discovery = openDiscovery();
        GridView channels = grid(discovery, R.id.gvChannel);
        String[] names = {"播放\n记录", "播放\n页面", "搜索", "电台", "小说", "历史", "评书", "相声", "儿童"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((ModelChannel) channels.getAdapter().getItem(i)).getName());
        }
        assertEquals("播放\n记录", ((TextView) channels.getChildAt(0).findViewById(R.id.tvOp)).getText().toString());
        assertEquals("小说", ((TextView) channels.getChildAt(4).findViewById(R.id.tvChannelTitle)).getText().toString());
        assertEquals(View.GONE, top(discovery).getView().findViewById(R.id.pbLoadingChannel).getVisibility());
        boolean cached = false;
        // Passes if any file cached under httpData holds an entry named "去发现", showing that the
        // channel response was written to disk.
        for (File file : mApp.getDir("httpData", 0).listFiles()) {
            cached |= new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("\"name\":\"去发现\"");
        }
        assertTrue(cached);
        Hosted.shot(mMain, "discovery");

        // Channel 1 launches the player activity, while channel 0 stays in the tab and replaces
        // the top fragment with the history list.
        tap(channels, 1);
        assertEquals(ActivityBookPlayer.class.getName(), nextStarted().getComponent().getClassName());
        tap(channels, 0);
        assertTrue(top(discovery) instanceof FragmentHistoryBookList);
    }

    /** 没网时频道从缓存文件显示，点频道打开“网络未连接”页，点图返回。 */
    @Test
    public void offlineChannelsComeFromCacheAndChannelTapOpensNetworkException() throws Exception {
        openDiscovery();
        // The first open, still on mobile, fills the cache; the second opens with no network, so
        // the channels can only come from that cache.
        network(NetworkManager.NetworkState.NULL);
        FragmentActivity discovery = openDiscovery();
        // Drains launches left over from both opens, so the next nextStarted returns the intent
        // produced by the tap.
        while (nextStarted() != null) {
        }
        tap(grid(discovery, R.id.gvChannel), 4);
        Intent intent = nextStarted();
        assertEquals(ActivityNetworkException.class.getName(), intent.getComponent().getClassName());
        // The tap did not navigate: the channel fragment is still on top.
        assertTrue(top(discovery) instanceof FragmentDiscoveryMain);

        Activity exception = Robolectric.buildActivity(ActivityNetworkException.class, intent).setup().get();
        assertEquals("网络未连接", ((TextView) exception.findViewById(R.id.tvTitle)).getText().toString());
        Hosted.shot(exception, "network-exception");
        exception.findViewById(R.id.ivNetworkState).performClick();
        assertTrue(exception.isFinishing());
    }

    @Test
    public void bookGridPagesTwentyAtATimeAndOpensDetail() throws Exception {
        FragmentActivity discovery = openDiscovery();
        GridView books = openNovels(discovery);
        assertEquals("小说", text(discovery, R.id.tvTitle));
        assertEquals("三国演义", ((ModelBook) books.getAdapter().getItem(0)).getName());
        // The load-more cell has no model behind it, so its adapter item is null.
        assertNull(books.getAdapter().getItem(20));
        assertEquals(View.VISIBLE, books.getChildAt(20).findViewById(R.id.tvLoadMore).getVisibility());
        Hosted.shot(mMain, "book-list");

        tap(books, 20);
        final GridView grid = books;
        // Count stays 21 but index 20 now holds a book, so the load-more cell has turned into a
        // real entry.
        assertTrue(Hosted.await(() -> grid.getCount() == 21 && grid.getAdapter().getItem(20) != null));

        tap(books, 0);
        assertTrue(top(discovery) instanceof FragmentBookDetail);
        assertEquals("三国演义", text(discovery, R.id.tvTitle));
        Hosted.settle();
    }

    /** 书和章节翻页失败后“加载更多”格回到可点的样子，再点能取到这一页。 */
    @Test
    public void failedPageLeavesLoadMoreCellsReadyToRetry() {
        FragmentActivity discovery = openDiscovery();
        GridView books = openNovels(discovery);
        network(NetworkManager.NetworkState.NULL);
        tap(books, 20);
        // A failed page launches the network-exception activity; this only waits for that launch
        // and does not assert it.
        Hosted.await(() -> nextStarted() != null);
        Hosted.idle(300);
        // After the failure, the load-more cell is visible again and can be tapped to retry.
        assertEquals(View.VISIBLE, books.getChildAt(20).findViewById(R.id.tvLoadMore).getVisibility());

        network(NetworkManager.NetworkState.MOBILE);
        tap(books, 20);
        final GridView grid = books;
        assertTrue(Hosted.await(() -> grid.getCount() == 21 && grid.getAdapter().getItem(20) != null));

        // 书的详情里的章节翻页也一样
        tap(books, 0);
        final GridView chapters = grid(discovery, R.id.gvChapter);
        // Again 20 chapters plus a load-more cell.
        assertTrue(Hosted.await(() -> chapters.getCount() == 21));
        Hosted.idle(300);
        network(NetworkManager.NetworkState.NULL);
        tap(chapters, 20);
        Hosted.await(() -> nextStarted() != null);
        Hosted.idle(300);
        assertEquals(View.VISIBLE, chapters.getChildAt(20).findViewById(R.id.tvLoadMore).getVisibility());
        network(NetworkManager.NetworkState.MOBILE);
        tap(chapters, 20);
        // 24 chapters matches the "共24章" count shown in the detail header.
        assertTrue(Hosted.await(() -> chapters.getCount() == 24));
    }

    @Test
    public void bookDetailShowsOverviewAndChaptersAndPlaysTappedChapter() throws Exception {
        FragmentActivity discovery = openDiscovery();
        tap(openNovels(discovery), 0);
        final GridView chapters = grid(discovery, R.id.gvChapter);
        assertTrue(Hosted.await(() -> chapters.getCount() == 21));
        Hosted.idle(300);
        assertEquals("共24章", text(discovery, R.id.tvChapterCount));
        TextView overview = (TextView) top(discovery).getView().findViewById(R.id.tvBookOverview);
        assertEquals("东汉末年群雄并起，魏蜀吴三分天下的长篇历史演义。", overview.getText().toString());
        overview.performClick();
        // The first click expands the overview to 10000 lines; the second collapses it back to 4.
        assertEquals(10000, overview.getMaxLines());
        overview.performClick();
        assertEquals(4, overview.getMaxLines());
        Hosted.shot(mMain, "book-detail");

        tap(chapters, 20);
        assertTrue(Hosted.await(() -> chapters.getCount() == 24));
        // Chapter numbers start at 1, so grid position 2 plays chapter 3.
        tap(chapters, 2);
        assertEquals(1001, PlayerManager.getInstance().getBook().getId());
        assertEquals(3, PlayerManager.getInstance().getChapter().getNumber());
        assertEquals(ActivityBookPlayer.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** 打开时停在发现页（首次运行随机到它）就提示上次收听，“继续”接着播；从 My Love 点过来不提示。 */
    @Test
    public void resumeBannerShowsWhenOpenedOnDiscovery() throws Exception {
        ModelBook book = new ModelBook();
        book.setId(1001);
        book.setName("三国演义");
        book.setLastPlayChapterNum(3);
        book.setLastPlayChapterTitle("第3集");
        book.setLastPlayChapterUrl("http://files.example/files/audio/1001/3.wav");
        // 65000 ms is 65 s, shown in the banner as 01:05.
        book.setLastPlayPos(65000);
        GlobalDataManager.getInstance().getHistoryBookList().add(0, book);
        PreferencesUtil.getInstance(mApp).putLong("lastPlayBookId", 1001L);
        PreferencesUtil.getInstance(mApp).putString("lastPlayType", "BOOK");

        FragmentActivity discovery = openDiscovery();
        // With FIRST_MY_LOVE false from setUp, reaching discovery through the tab click shows no
        // banner.
        assertEquals(View.GONE, top(discovery).getView().findViewById(R.id.llPlayRecord).getVisibility());

        // Rebuilds the main activity with FIRST_MY_LOVE true until it opens on tab 2, at most 40
        // times; i == 0 forces at least one rebuild, because the activity from openDiscovery is
        // already on tab 2.
        for (int i = 0; i < 40 && (i == 0 || mMain.getTabHost().getCurrentTab() != 2); i++) {
            PreferencesUtil.getInstance(mApp).putBoolean("FIRST_MY_LOVE", true);
            mMain = Robolectric.buildActivity(ActivityMainTab.class).setup().get();
        }
        discovery = (FragmentActivity) mMain.getCurrentActivity();
        View banner = top(discovery).getView().findViewById(R.id.llPlayRecord);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Combines the book name, chapter title and the 65000 ms position formatted as minutes and
        // seconds.
        assertEquals("您上次收听到:三国演义第3集01:05", text(discovery, R.id.tvText));
        Hosted.idle(300);
        Hosted.shot(mMain, "discovery-resume");

        // Play hides the banner and sets the player to the stored chapter 3 before launching the
        // player activity.
        banner.findViewById(R.id.btnPlay).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(3, PlayerManager.getInstance().getChapter().getNumber());
        assertEquals(ActivityBookPlayer.class.getName(), nextStarted().getComponent().getClassName());
    }
}
