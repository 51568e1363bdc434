/*
 * Robolectric tests for the My Love tab: the header with level, coins and rank leading to the rich
 * list, the guess-you-like label picker and paged book list, browsing local audio files, play
 * history, and liked books and radios with new-chapter counts and bulk delete. Each test calls
 * open to build the activity into the field a; top, v, text and tap then always act on whatever
 * fragment is currently in the My Love container, so after a tap they address the new page. login
 * drives the real login screen, and chooseLabels walks the three label grids and returns what was
 * stored.
 */
package com.dallazo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belradex.recommendapp.ActivityRecommendApps;
import com.dallazo.Hosted;
import com.dallazo.R;
import com.dallazo.activity.ActivityLikeBookEditor;
import com.dallazo.activity.ActivitySubscriber;
import com.dallazo.activity.FragmentActivityMyLove;
import com.dallazo.app.MyApp;
import com.dallazo.database.DatabaseHistoryBook;
import com.dallazo.database.DatabaseInterestLabel;
import com.dallazo.database.DatabaseLikeBook;
import com.dallazo.manager.FavoriteBooksManagerTest;
import com.dallazo.manager.GlobalDataManager;
import com.dallazo.model.ModelBook;
import com.dallazo.model.ModelInterestLabel;
import com.dallazo.model.ModelMyLovePopPerson;
import com.dallazo.player.PlayerManager;
import com.dallazo.player.PlayerManager.PlayType;
import com.dallazo.player.Playing;
import com.dallazo.util.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** My Love 页签：列表头（等级、金币、排名）和富豪榜，猜你喜欢，本地文件，播放记录。 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyLoveTest {

    /**
     * Set by open; the view helpers read through it, so open must run before them.
     */
    private FragmentActivityMyLove a;

    @Before
    public void setUp() throws Exception {
        Hosted.fresh();
        Hosted.server();
        Hosted.media();
    }

    /** 用邮箱账号在登录页登录。 */
    public static void login() {
        ActivitySubscriber s = Robolectric.buildActivity(ActivitySubscriber.class).setup().get();
        ((EditText) s.findViewById(R.id.etEmail)).setText("reader@mail.example");
        ((EditText) s.findViewById(R.id.etPassword)).setText("123456");
        s.findViewById(R.id.btnLogin).performClick();
        // The login screen finishing is taken as a successful login.
        assertTrue(Hosted.await(() -> s.isFinishing()));
    }

    private void open() {
        a = Robolectric.buildActivity(FragmentActivityMyLove.class).setup().get();
        Hosted.idle(500);
    }

    private Fragment top() {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragmentMyLove);
    }

    /** 当前页面里的控件 */
    private View v(int id) {
        return top().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private void tap(int id) {
        v(id).performClick();
        Hosted.idle(500);
    }

    private static void tapItem(AdapterView<?> list, int position) {
        // Passes the row's visible child, position shifted by the first visible position, so the
        // list's click listener gets a real view.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
        Hosted.idle(500);
    }

    @Test
    public void headerShowsLevelCoinsRankAndOpensRichList() throws Exception {
        login();
        open();
        // The level line appears only after account data loads in the background, so the test
        // waits for it before reading the header.
        assertTrue(Hosted.await(() -> v(R.id.tvLevel).getVisibility() == View.VISIBLE));
        assertEquals("听书人", text(R.id.tvUserName));
        // The level and coin parts are separated by a full-width space.
        assertTrue(text(R.id.tvLevel), text(R.id.tvLevel).matches("等级:\\d+　金币:\\d+"));
        assertEquals("0本书", text(R.id.tvDownloadCount));
        String rank = text(R.id.tvPop);
        Hosted.shot(a, "mylove");
        // After the drag the label shows refreshing, then returns to the idle text once the
        // refresh completes.
        TodayRecommendTest.pull(v(R.id.main_pull_refresh_view), 400);
        assertEquals("正在刷新…", text(R.id.pull_to_refresh_text));
        assertTrue(Hosted.await(() -> text(R.id.pull_to_refresh_text).equals("下拉刷新")));

        tap(R.id.rlYourJob);
        assertTrue(top() instanceof FragmentMyLovePop);
        assertEquals(rank, text(R.id.tvIndex));
        // 排行（列表头之后）里自己在那个名次上
        AdapterView<?> ranks = (AdapterView<?>) v(R.id.listView);
        // The rich list's header takes position 0, so the entry at rank N sits at adapter position
        // N.
        assertEquals("听书人", ((ModelMyLovePopPerson) ranks.getItemAtPosition(Integer.parseInt(rank))).getNickName());
        Hosted.shot(a, "mylove-pop");
        tap(R.id.ivHowTo);
        assertTrue(top() instanceof FragmentMyLovePopHowTo);
        Hosted.shot(a, "mylove-howto");
        tap(R.id.rlDownloadApp);
        assertEquals(ActivityRecommendApps.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private List<String> chooseLabels(String... names) throws Exception {
        for (int grid : new int[] { R.id.gvAnchor, R.id.gvCategory, R.id.gvBook }) {
            AdapterView<?> gv = (AdapterView<?>) v(grid);
            // Waits until every grid item is laid out as a child, since only visible children can
            // be clicked.
            assertTrue(Hosted.await(() -> gv.getCount() > 0 && gv.getChildCount() == gv.getCount()));
            for (int i = 0; i < gv.getChildCount(); i++) {
                TextView label = (TextView) gv.getChildAt(i).findViewById(R.id.btnFollowItem);
                for (String name : names) {
                    // Every label matching any given name is clicked, once per occurrence, so a
                    // name given twice toggles its label twice.
                    if (name.equals(label.getText().toString())) {
                        label.performClick();
                    }
                }
            }
        }
        Hosted.shot(a, "follow");
        // Start saves the choice; the returned list comes from the stored labels, not from the
        // clicks.
        tap(R.id.btnStart);
        List<String> stored = new ArrayList<String>();
        for (ModelInterestLabel label : new DatabaseInterestLabel(a).GetInterestLabel("")) {
            stored.add(label.getInterestName());
        }
        return stored;
    }

    @Test
    public void guessULikeAsksLabelsOnceThenListsBooks() throws Exception {
        open();
        tap(R.id.rlGuessULike);
        assertTrue(top() instanceof FragmentFollow);
        // 点两次等于没选
        assertEquals("[李明, 小说]", chooseLabels("李明", "小说", "红楼梦", "红楼梦").toString());
        assertTrue(top() instanceof FragmentGuessULikeBookList);
        ListView lvBook = (ListView) v(R.id.lvBook);
        // 一页 20 本，尾部“加载更多”取下一页；不满一页时去掉尾部
        assertTrue(Hosted.await(() -> lvBook.getCount() == 21 && lvBook.getFooterViewsCount() == 1));
        Hosted.shot(a, "guess");
        // The footer's button is reached by asking the adapter for the view at position 20, the
        // footer row.
        lvBook.getAdapter().getView(20, null, lvBook).findViewById(R.id.btnLoadingMoreId).performClick();
        // The next page is not full, so the count grows past 20 and the footer is removed.
        assertTrue(Hosted.await(() -> lvBook.getCount() > 20 && lvBook.getFooterViewsCount() == 0));

        // 重选后又是整页：尾部“加载更多”回来
        tap(R.id.ivReset);
        assertEquals("[小说]", chooseLabels("小说").toString());
        assertTrue(Hosted.await(() -> lvBook.getCount() == 21 && lvBook.getFooterViewsCount() == 1));
        // 点尾部那一行（不是按钮）：留在列表
        tapItem(lvBook, 20);
        assertTrue(top() instanceof FragmentGuessULikeBookList);
        tapItem(lvBook, 0);
        assertTrue(top() instanceof FragmentBookDetail);
    }

    @Test
    public void localFilesBrowseFoldersListAudioByExtensionAndPlayAll() throws Exception {
        File dir = new File("/mnt/本地音频");
        new File(dir, "子目录").mkdirs();
        for (String name : new String[] { "第1集.mp3", "第2集.WAV", "说明.txt" }) {
            new FileOutputStream(new File(dir, name)).close();
        }
        try {
            open();
            tap(R.id.rlLocalBook);
            AdapterView<?> list = (AdapterView<?>) v(R.id.listView);
            for (int i = 0; i < list.getCount(); i++) {
                // The root listing is searched for the test directory by File equality, then
                // opened.
                if (((File) list.getItemAtPosition(i)).equals(dir)) {
                    tapItem(list, i);
                    break;
                }
            }
            assertEquals("当前目录:" + dir, text(R.id.tv));
            // 先目录，再按扩展名（不分大小写）挑出的音频
            assertEquals(3, list.getCount());
            assertEquals("子目录", ((File) list.getItemAtPosition(0)).getName());
            Hosted.shot(a, "local");
            tap(R.id.btnPlayAll);
            PlayerManager pm = PlayerManager.getInstance();
            assertEquals(PlayType.LOCAL_MUSIC_FILE, pm.getPlayType());
            assertEquals("本地音频", pm.getBook().getName());
            // Play All queues only the two audio files as chapters of a book named after the
            // folder.
            assertEquals(2, pm.getBook().getChapters().size());
            tap(R.id.btnUp);
            assertEquals("当前目录:/mnt", text(R.id.tv));
        } finally {
            // The subfolder is empty, so a plain delete removes it along with the files before the
            // folder itself.
            for (File f : dir.listFiles()) {
                f.delete();
            }
            dir.delete();
        }
    }

    @Test
    public void historyListsPlayedBooksNewestFirstResumesAndClears() throws Exception {
        Playing.start();
        try {
            // Book 1001 chapter 3 plays for 1.5 s, then book 1002 starts, making 1002 the newest
            // entry.
            Playing.play(1001, PlayType.BOOK, 3);
            Hosted.idle(1500);
            Playing.play(1002, PlayType.BOOK, 1);
            open();
            tap(R.id.rlHistoryItem);
            AdapterView<?> grid = (AdapterView<?>) v(R.id.gvBook);
            assertEquals("播放记录", text(R.id.tvTitle));
            assertEquals(View.VISIBLE, v(R.id.btnBack).getVisibility());
            // 第一格是“清空记录”，然后是最近播放的书
            assertEquals(3, grid.getCount());
            assertEquals("西游记", ((ModelBook) grid.getItemAtPosition(1)).getName());
            Hosted.shot(a, "history");
            // Position 2 is book 1001, whose saved position is at least 1000 ms from its 1.5 s of
            // play.
            assertTrue(((ModelBook) grid.getItemAtPosition(2)).getLastPlayPos() >= 1000);
            // Tapping it opens the book's detail and resumes book 1001 at chapter 3.
            tapItem(grid, 2);
            assertTrue(top() instanceof FragmentBookDetail);
            PlayerManager pm = PlayerManager.getInstance();
            assertEquals(1001, pm.getBook().getId());
            assertEquals(3, pm.getChapter().getNumber());
            // 停下再清空（播放中每秒都会记一次）
            pm.pause();
            // Returning to the history page puts the grid back on screen so the clear cell at
            // position 0 can be tapped.
            a.getSupportFragmentManager().popBackStack();
            Hosted.idle(300);
            tapItem(grid, 0);
            assertTrue(Hosted.await(() -> grid.getCount() == 0));
            assertEquals(0, new DatabaseHistoryBook(a).GetHistoryBook("").size());
        } finally {
            Playing.stop();
        }
    }

    private View row(AdapterView<?> list, long bookId) {
        // Only visible children are searched; the result is null when the book is off screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((ModelBook) list.getItemAtPosition(list.getFirstVisiblePosition() + i)).getId() == bookId) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static int newCounts(GlobalDataManager g) {
        // Sums the new-chapter counts of every liked book and radio.
        int count = 0;
        for (ModelBook book : g.getLikeBookList()) {
            count += book.getNewCount();
        }
        return count;
    }

    @Test
    public void likedBooksAndRadiosShowNewChaptersExpandDeleteAndBulkRemove() throws Exception {
        // 这台设备在服务器上收藏了两本书和一个电台，上次查看新集数是 3 月 20 日
        FavoriteBooksManagerTest.clear();
        // The server holds books 1001 and 1002 and radio 2001 as this device's favourites.
        FavoriteBooksManagerTest.server(true, 1001L, 1002L, 2001L);
        try {
            // clear() 头一次建 GlobalDataManager 时表是空的，启动取收藏可能在清服务器之前取到别的测试留下的收藏、记进了本机表：
            // 等它落地再清空本机表，下面重新启动时表是空的，才从服务器取回这三个
            Hosted.settle();
            new DatabaseLikeBook(MyApp.mInstance).DeleteLikeBook("");
            Hosted.fresh();
            PreferencesUtil.getInstance(MyApp.mInstance).putString("lastDate", "2014-03-20T08:00:00.000+0800");
            final GlobalDataManager g = GlobalDataManager.getInstance();
            assertTrue(Hosted.await(() -> g.getLikeBookList().size() == 3));
            // 启动时查新集数：两本书各有 4 集新的
            g.getLikeBookUpdate();
            // Two books with 4 new chapters each give 8.
            assertTrue(Hosted.await(() -> newCounts(g) == 8));
            open();
            assertEquals(View.VISIBLE, v(R.id.ivHasUpdate).getVisibility());
            assertEquals("3本书", text(R.id.tvLikeCount));
            tap(R.id.rlLikeItem);
            // The three favourites split into two books and one radio.
            assertEquals("2", text(R.id.tvBookCount));
            assertEquals("1", text(R.id.tvRadioCount));
            ViewPager pager = (ViewPager) v(R.id.vpPager);
            AdapterView<?> books = (AdapterView<?>) TodayRecommendTest.page(pager, 0).findViewById(R.id.lvBook);
            assertEquals("4", ((TextView) row(books, 1001).findViewById(R.id.tvUpdateCount)).getText().toString());
            row(books, 1002).findViewById(R.id.ivExpand).performClick();
            Hosted.idle(300);
            assertEquals(View.VISIBLE, row(books, 1002).findViewById(R.id.llOp).getVisibility());
            Hosted.shot(a, "like");
            // Deleting 1002 from its expanded row leaves one book and is expected to reach the
            // server as well.
            row(books, 1002).findViewById(R.id.ivDel).performClick();
            Hosted.idle(300);
            assertEquals(1, books.getCount());
            assertTrue(Hosted.await(() -> !FavoriteBooksManagerTest.server().contains(1002L)));

            // 电台：点开播放，新集数清零并存下（重开也不再显示）
            v(R.id.tvRadio).performClick();
            Hosted.idle(500);
            AdapterView<?> radios = (AdapterView<?>) TodayRecommendTest.page(pager, 1).findViewById(R.id.lvBook);
            ModelBook radio = (ModelBook) radios.getItemAtPosition(0);
            // A non-zero count is stored first, so the drop to 0 after tapping the radio shows the
            // reset was saved.
            radio.setNewCount(2);
            g.updateBookNewCount(radio);
            tapItem(radios, 0);
            assertEquals(0, new DatabaseLikeBook(a).GetLikeBook(" AND bookId=2001").get(0).getNewCount());

            // 批量编辑：什么都没选不能删；全选后删掉所有书
            TodayRecommendTest.page(pager, 0).findViewById(R.id.btnEditor).performClick();
            Intent intent;
            // Other activities may already have been started, so launches are skipped until the
            // editor's intent appears.
            do {
                intent = shadowOf(a).getNextStartedActivity();
            } while (!intent.getComponent().getClassName().equals(ActivityLikeBookEditor.class.getName()));
            ActivityLikeBookEditor editor = Robolectric.buildActivity(ActivityLikeBookEditor.class, intent).setup().get();
            editor.findViewById(R.id.btnDelete).performClick();
            // Delete with nothing selected shows a warning and does nothing.
            assertEquals("请选择要删除的书籍", ShadowToast.getTextOfLatestToast());
            editor.findViewById(R.id.llAllChooseState).performClick();
            Hosted.idle(100);
            Hosted.shot(editor, "like-editor");
            editor.findViewById(R.id.btnDelete).performClick();
            assertTrue(editor.isFinishing());
            // Select all plus delete removes both books, leaving only the radio locally and on the
            // server.
            assertEquals(1, new DatabaseLikeBook(a).GetLikeBook("").size());
            assertTrue(Hosted.await(() -> FavoriteBooksManagerTest.server().equals(Arrays.asList(2001L))));
            assertEquals("0", text(R.id.tvBookCount));
        } finally {
            // Clears the server favourites even on failure, so other tests do not see this test's
            // favourites.
            FavoriteBooksManagerTest.clear();
        }
    }
}
