/*
 * Drives the today-recommend activity against the state that Hosted prepares, and checks three
 * things: the front page, a channel's full book list, and the offline cache. setUp builds a new
 * activity for each test and keeps its channel list, so every test begins from a front page whose
 * rows have loaded. pull and page are public static helpers that other tests reuse. pull sends a
 * synthetic downward drag, and page finds a pager child by its horizontal offset. Hosted.shot
 * takes screenshots at fixed points in each flow.
 */
package com.dallazo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dallazo.Hosted;
import com.dallazo.R;
import com.dallazo.activity.ActivityBookPlayer;
import com.dallazo.activity.FragmentActivityTodayRecommend;
import com.dallazo.manager.NetworkManager;
import com.dallazo.player.PlayerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** 今日推荐页签：首页（轮播、各频道、下拉刷新、搜索）和频道的“更多”。 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TodayRecommendTest {

    /**
     * The activity under test, rebuilt in every setUp, so no test sees another test's fragments or
     * scroll state.
     */
    private FragmentActivityTodayRecommend a;
    private ListView lvChannel;

    @Before
    public void setUp() throws Exception {
        // These Hosted calls come before buildActivity, so the activity's first requests already
        // meet the prepared server and media.
        Hosted.fresh();
        Hosted.server();
        Hosted.media();
        a = Robolectric.buildActivity(FragmentActivityTodayRecommend.class).setup().get();
        lvChannel = (ListView) a.findViewById(R.id.lvChannel);
        // 列表头、三个频道行、列表尾
        assertTrue(Hosted.await(() -> lvChannel.getAdapter().getCount() == 5));
        // moreListsEveryBook… later reads lvChannel.getChildAt(1), which needs laid-out child
        // views and not only adapter rows, so more idle time passes here.
        Hosted.idle(500);
    }

    /** 手指在控件上从上往下拉 dy 像素再松开。 */
    public static void pull(View v, int dy) {
        // All four events share downTime t and are spaced 50 ms apart in event time: t, t+50,
        // t+100 and t+150.
        long t = SystemClock.uptimeMillis();
        // The finger stays at x=100 and starts at y=200, moves 30 px to 230, then jumps to 200+dy
        // and lifts there; with dy=400 the y values are 200, 230, 600, 600.
        int[] ys = { 200, 230, 200 + dy, 200 + dy };
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0);
            // Sending through dispatchTouchEvent lets the view's own interception and touch
            // handling run, and each event is recycled because MotionEvent.obtain takes it from a
            // shared pool.
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void frontPageCarouselRowsRefreshAndPlay() throws Exception {
        ViewPager vpPager = (ViewPager) a.findViewById(R.id.vpPager);
        // 轮播频道有三本书、一个网页和一个广告：广告不进轮播，小点和页数一致
        assertEquals(4, vpPager.getAdapter().getCount());
        assertEquals(4, ((LinearLayout) a.findViewById(R.id.llDot)).getChildCount());
        // The row is built straight from the adapter at position 1, the first channel after the
        // header, so it does not depend on what the list has laid out.
        View row = lvChannel.getAdapter().getView(1, null, lvChannel);
        assertEquals("热门有声书", ((TextView) row.findViewById(R.id.tvTitleName)).getText().toString());
        assertEquals(4, ((AdapterView<?>) row.findViewById(R.id.gvBook)).getAdapter().getCount());
        Hosted.shot(a, "today");
        // The carousel is expected to have moved by itself from page 0 to page 1 within these 5000
        // ms of idle time.
        Hosted.idle(5000);
        assertEquals(1, vpPager.getCurrentItem());

        View refresh = a.findViewById(R.id.main_pull_refresh_view);
        // A 400 px drag is far enough that the label reads refreshing as soon as the finger lifts.
        pull(refresh, 400);
        TextView label = (TextView) a.findViewById(R.id.pull_to_refresh_text);
        assertEquals("正在刷新…", label.getText().toString());
        Hosted.idle(20);
        Hosted.shot(a, "today-refreshing");
        assertTrue(Hosted.await(() -> label.getText().toString().equals("下拉刷新")));
        // Once the refresh ends, the header's parent has a negative top margin, which keeps the
        // header above the visible area.
        assertTrue(((ViewGroup.MarginLayoutParams) ((View) label.getParent()).getLayoutParams()).topMargin < 0);
        assertEquals(5, lvChannel.getAdapter().getCount());

        // 网页条目交给浏览器，有声书开始播放并进入播放器
        vpPager.setCurrentItem(3, false);
        Hosted.idle(100);
        page(vpPager, 3).performClick();
        // Clicking the web entry must start a VIEW intent for its address instead of opening an
        // app screen.
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.audiobooks.example/event", web.getDataString());
        vpPager.setCurrentItem(0, false);
        Hosted.idle(100);
        // Page 0 is a book: the click must open ActivityBookPlayer and hand the book to the
        // PlayerManager singleton.
        page(vpPager, 0).performClick();
        assertEquals(ActivityBookPlayer.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("三国演义", PlayerManager.getInstance().getBook().getName());
    }

    /** 翻页控件里第 position 页的视图 */
    public static View page(ViewPager pager, int position) {
        // Pages sit side by side, so the child for a given position has its left edge at position
        // × pager width. When no child sits at that offset, for example a page not yet created,
        // the method returns null.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void moreListsEveryBookOfTheChannelAndABookOpensItsDetail() throws Exception {
        // Child 1 is the first channel row (child 0 is the header), matching adapter position 1 in
        // the previous test.
        lvChannel.getChildAt(1).findViewById(R.id.ivMore).performClick();
        Hosted.idle(300);
        // The "more" screen replaces the content of the fragmentTodayRecommend container, so its
        // view is read from whatever fragment is there now.
        View more = a.getSupportFragmentManager().findFragmentById(R.id.fragmentTodayRecommend).getView();
        ListView lvBook = (ListView) more.findViewById(R.id.lvBook);
        // 首页这一行只有 4 本，“更多”里是频道的全部 8 本
        assertTrue(Hosted.await(() -> lvBook.getCount() == 8));
        assertEquals("热门有声书", ((TextView) more.findViewById(R.id.tvTitle)).getText().toString());
        Hosted.idle(500);
        Hosted.shot(a, "today-more");
        // Clicks adapter position 1 using the child at index 1 as its view; afterwards the same
        // container must hold a FragmentBookDetail.
        lvBook.performItemClick(lvBook.getChildAt(1), 1, 0);
        Hosted.idle(300);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fragmentTodayRecommend) instanceof FragmentBookDetail);
    }

    @Test
    public void withoutNetworkTheFrontPageComesFromTheCache() throws Exception {
        // 首次显示后的后台刷新把频道表和四个频道的书存进缓存
        assertTrue(Hosted.await(() -> a.getDir("httpData", 0).list().length == 5));
        // Sets the state on the shared NetworkManager singleton, so the second activity built next
        // sees itself as offline. Its five rows and four carousel pages must then come from the
        // files written to httpData above.
        NetworkManager.getInstance(a).networkState = NetworkManager.NetworkState.NULL;
        FragmentActivityTodayRecommend offline = Robolectric.buildActivity(FragmentActivityTodayRecommend.class).setup().get();
        ListView channels = (ListView) offline.findViewById(R.id.lvChannel);
        assertTrue(Hosted.await(() -> channels.getAdapter().getCount() == 5));
        assertEquals(4, ((ViewPager) offline.findViewById(R.id.vpPager)).getAdapter().getCount());
    }
}
