/*
 * Exercises search, starting from the search button on the radio home. It covers the search page's
 * hot-keyword and history lists, backed by DatabaseHotKeyword and DatabaseSearchHistory, then the
 * result page's book, chapter and station tabs, and finally the text-book search activity. The
 * helpers share mActivity: openSearch builds it, top and view read whatever fragment currently
 * fills fragmentAllRadio, search types a keyword and taps the icon, and page switches result tabs
 * and finds the pager child on screen. PlayerManager is a singleton, so tearDown releases any book
 * or station that a result tap started.
 */
package com.dallazo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dallazo.Hosted;
import com.dallazo.R;
import com.dallazo.activity.ActivityBookPlayer;
import com.dallazo.activity.ActivityRadioPlayer;
import com.dallazo.activity.ActivityTextSearchResult;
import com.dallazo.activity.FragmentActivityRadio;
import com.dallazo.database.DatabaseHotKeyword;
import com.dallazo.database.DatabaseLikeBook;
import com.dallazo.database.DatabaseSearchHistory;
import com.dallazo.model.ModelBook;
import com.dallazo.model.SearchHistory;
import com.dallazo.model.SearchHotKeyword;
import com.dallazo.player.PlayerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * 搜索：从电台首页标题栏的搜索按钮进入搜索页，再到四个页签的搜索结果和文本书搜索。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {

    private FragmentActivityRadio mActivity;
    /**
     * Kept across the test so history can be read back after searches that go through the UI.
     */
    private DatabaseSearchHistory mHistory;

    @Before
    public void setUp() throws Exception {
        // The Hosted server and media come up first. Both search tables are then touched before
        // any activity exists, because later assertions count their rows.
        Hosted.fresh();
        Hosted.server();
        Hosted.media();
        mHistory = new DatabaseSearchHistory(RuntimeEnvironment.getApplication());
        mHistory.DeleteSearchHistory("");
        new DatabaseHotKeyword(RuntimeEnvironment.getApplication()).DeleteHotKeyword("");
    }

    @After
    public void tearDown() {
        PlayerManager.getInstance().releasePlayer();
    }

    /** 电台首页标题栏的搜索按钮打开搜索页 */
    private void openSearch() {
        // Every test enters search this way, so top() then returns the search fragment stacked on
        // the radio home.
        mActivity = Robolectric.buildActivity(FragmentActivityRadio.class).setup().get();
        view(R.id.btnSearch).performClick();
        Hosted.idle(200);
    }

    private Fragment top() {
        // Returns the fragment added last to the container, so after a search this is the result
        // fragment, and after back it is the search page again.
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.fragmentAllRadio);
    }

    private View view(int id) {
        return top().getView().findViewById(id);
    }

    private void search(String keyword) {
        ((EditText) view(R.id.etSearch)).setText(keyword);
        // No result check here; callers look at top(), the history table or a toast afterwards.
        view(R.id.ivSearchIcon).performClick();
        Hosted.idle(200);
    }

    /** 翻页的滚动在绘制时才推进，指示条随后才移到位：画三次，最后一次留作截图 */
    private void shot(String name) throws Exception {
        // Each draw advances the page scroll and then the indicator, so only the third capture
        // shows the settled tab.
        for (int i = 0; i < 3; i++) {
            Hosted.shot(mActivity, name);
            Hosted.idle(400);
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void click(ListView list, int position) {
        // Builds an unrecycled row view for performItemClick, with the row id equal to the
        // position, then idles for the navigation or playback.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Hosted.idle(200);
    }

    private String nextActivity() {
        // Each call consumes the next queued start intent; if nothing was started it is null and
        // getComponent throws.
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        return intent.getComponent().getClassName();
    }

    /** 点页签切到搜索结果的第 page 页（0 书籍，1 章节，2 电台），等它加载完，返回屏幕上这一页的列表 */
    private ListView page(int page) {
        // Only 0, 1 and 2 are mapped; any other page number throws on the array index.
        View tab = view(new int[] { R.id.tvBook, R.id.tvChapter, R.id.tvRadio }[page]);
        tab.performClick();
        Hosted.idle(200);
        // 页签各占一页宽：第 page 页在 page 个页宽处
        ViewGroup pager = (ViewGroup) view(R.id.vpPager);
        View shown = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == page * pager.getWidth()) {
                shown = pager.getChildAt(i);
            }
        }
        final ListView list = (ListView) shown.findViewById(R.id.lvBook);
        // The empty view is attached only after a page finishes loading, so its presence is the
        // signal that results are in; the idle then lets rows lay out.
        Hosted.await(() -> list.getEmptyView() != null && list.getEmptyView().getId() == R.id.llNoSearchBook);
        Hosted.idle(300);
        return list;
    }

    @Test
    public void searchPageShowsHotKeywordsThenHistoryAndStoresTheSearch() throws Exception {
        SearchHotKeyword old = new SearchHotKeyword();
        old.setKeyword("旧词");
        new DatabaseHotKeyword(RuntimeEnvironment.getApplication()).InsertHotKeyword(old);
        openSearch();
        final ListView hot = (ListView) view(R.id.hotListView);
        // The server returns five hot keywords.
        assertTrue(Hosted.await(() -> hot.getCount() == 5));
        Hosted.idle(300);
        // 表里的旧词被服务器的热词换掉了
        assertEquals("三国", text(hot.getChildAt(0), R.id.tvSearchName));
        // The table now holds exactly the server's five words, so the pre-inserted "旧词" was
        // replaced, not added to.
        assertEquals(5, new DatabaseHotKeyword(mActivity).GetHotKeyword("").size());
        assertEquals("热搜榜", ((TextView) view(R.id.tvTitleName)).getText().toString());
        shot("search-hot");

        search("水浒");
        // A valid search pushes the result fragment and writes the keyword to history before any
        // results load.
        assertTrue(top() instanceof FragmentSearchResult);
        assertEquals("水浒", mHistory.GetSearchHistory("").get(0).getKeyword());

        mActivity.onBackPressed();
        Hosted.idle(200);
        // Focus on the input switches the page from the hot list to the history list, and the
        // title changes with it.
        view(R.id.etSearch).requestFocus();
        Hosted.idle(200);
        ListView history = (ListView) view(R.id.historyListView);
        assertEquals(View.GONE, hot.getVisibility());
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals("搜索历史", ((TextView) view(R.id.tvTitleName)).getText().toString());
        assertEquals("水浒", text(history.getChildAt(0), R.id.tvSearchName));
        assertEquals(View.VISIBLE, history.getChildAt(0).findViewById(R.id.ivDel).getVisibility());
        shot("search-history");
    }

    @Test
    public void repeatedKeywordIsStoredOnceAndRowsCanBeDeleted() {
        SearchHistory older = new SearchHistory();
        older.setKeyword("红楼");
        mHistory.InsertSearchHistory(older);
        openSearch();
        // 输入框没有焦点时只显示热搜榜，即使已有历史
        assertEquals(View.VISIBLE, view(R.id.hotListView).getVisibility());
        assertFalse(view(R.id.historyListView).getVisibility() == View.VISIBLE);
        // A whitespace-only keyword is rejected with a toast, and the page stays on
        // FragmentSearch.
        search("  ");
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof FragmentSearch);

        search("西游");
        mActivity.onBackPressed();
        Hosted.idle(200);
        // Trace: history starts with "红楼", "西游" is added, and then "红楼" is searched again. The
        // count stays 2 and "红楼" moves to the top instead of being stored twice.
        search("红楼");
        assertEquals(2, mHistory.GetSearchHistory("").size());
        // 已有的关键字只更新时间，排到最前
        assertEquals("红楼", mHistory.GetSearchHistory("").get(0).getKeyword());

        mActivity.onBackPressed();
        Hosted.idle(200);
        view(R.id.etSearch).requestFocus();
        Hosted.idle(200);
        ListView history = (ListView) view(R.id.historyListView);
        // Deleting the first row removes one entry from both the list and the table.
        history.getChildAt(0).findViewById(R.id.ivDel).performClick();
        Hosted.idle(200);
        assertEquals(1, history.getAdapter().getCount() - history.getFooterViewsCount());
        assertEquals(1, mHistory.GetSearchHistory("").size());
        // After one row is left, child 1 is the footer; its button clears all remaining history,
        // and the now empty list is made invisible.
        history.getChildAt(1).findViewById(R.id.btnLoadingMoreId).performClick();
        Hosted.idle(200);
        assertEquals(0, mHistory.GetSearchHistory("").size());
        assertEquals(View.INVISIBLE, history.getVisibility());
    }

    @Test
    public void resultsTabsOpenBookPlayChapterAndStation() throws Exception {
        openSearch();
        search("三国");
        ListView books = page(0);
        // Tab counts for "三国": 1 book, 24 chapters, 0 stations.
        assertEquals("1", ((TextView) view(R.id.tvBookCount)).getText().toString());
        assertEquals("24", ((TextView) view(R.id.tvChapterCount)).getText().toString());
        assertEquals("0", ((TextView) view(R.id.tvRadioCount)).getText().toString());
        assertEquals("三国演义(共24章)", text(books.getChildAt(0), R.id.tvName));
        shot("search-books");
        // A book row opens FragmentBookDetail on top; back returns to the results with the tabs
        // kept.
        click(books, 0);
        assertTrue(top() instanceof FragmentBookDetail);
        mActivity.onBackPressed();
        Hosted.idle(200);

        ListView chapters = page(1);
        assertEquals("三国演义 第1集", text(chapters.getChildAt(0), R.id.tvName));
        shot("search-chapters");
        // A chapter row plays its book as BOOK and opens the book player.
        click(chapters, 2);
        assertEquals(1001, PlayerManager.getInstance().getBook().getId());
        assertEquals(PlayerManager.PlayType.BOOK, PlayerManager.getInstance().getPlayType());
        assertEquals(ActivityBookPlayer.class.getName(), nextActivity());

        // The test first switches to the station tab, then searches again from the result page;
        // page(2) afterwards waits for the station list to reload for "广播".
        page(2);
        ((EditText) view(R.id.etSearch)).setText("广播");
        view(R.id.ivSearchIcon).performClick();
        ListView radios = page(2);
        assertEquals(2, radios.getAdapter().getCount());
        assertEquals("新闻综合广播", text(radios.getChildAt(0), R.id.tvName));
        shot("search-radios");
        click(radios, 1);
        assertEquals(2003, PlayerManager.getInstance().getBook().getId());
        assertEquals(PlayerManager.PlayType.RADIO, PlayerManager.getInstance().getPlayType());
        assertEquals(ActivityRadioPlayer.class.getName(), nextActivity());
    }

    @Test
    public void chapterTabPagesByTwentyAndEmptyTabSaysSo() {
        openSearch();
        search("三国");
        ListView chapters = page(1);
        // The first page holds 20 of the 24 chapters, plus a load-more footer.
        assertEquals(20, chapters.getAdapter().getCount() - chapters.getFooterViewsCount());
        // Scrolls to row 20, the footer, so that it is laid out and findViewById can reach its
        // button.
        chapters.setSelection(20);
        Hosted.idle(200);
        View footer = chapters.findViewById(R.id.btnLoadingMoreId);
        footer.performClick();
        final ListView list = chapters;
        // Trace: 20 + the remaining 4 = 24, fewer than another full page, so the footer is
        // removed.
        assertTrue(Hosted.await(() -> list.getAdapter().getCount() == 24));
        assertEquals(0, chapters.getFooterViewsCount());

        ListView radios = page(2);
        // No stations match, so the only row that could be left is the footer, and the empty view
        // is shown with the keyword quoted in its message.
        assertEquals(0, radios.getAdapter().getCount() - radios.getFooterViewsCount());
        assertEquals(View.VISIBLE, radios.getEmptyView().getVisibility());
        assertEquals("很抱歉，没有找到与\"三国\"相关的电台",
                ((TextView) radios.getEmptyView().findViewById(R.id.tvNosearchBook)).getText().toString());
        // 在结果页再搜：空页的提示换成新的关键字
        search("火星");
        assertEquals("很抱歉，没有找到与\"火星\"相关的电台",
                ((TextView) page(2).getEmptyView().findViewById(R.id.tvNosearchBook)).getText().toString());
    }

    @Test
    public void heartLikesAndUnlikes() {
        openSearch();
        search("西游");
        ListView books = page(0);
        TextView heart = (TextView) books.getChildAt(0).findViewById(R.id.tvLoveCount);
        FragmentSearchResult result = (FragmentSearchResult) top();
        // The book in row 0 is the one counted by the bookId=1002 filter on the like table below.
        ModelBook book = (ModelBook) books.getItemAtPosition(0);
        // 启动时从服务器同步过来的收藏里可能已有它：从当前状态起点两下
        boolean liked = result.isLike(book);
        DatabaseLikeBook likes = new DatabaseLikeBook(mActivity);
        // Two taps always return the book to its starting state, and each tap is checked in three
        // places: the heart drawable, isLike and the row count in the like table.
        for (int i = 0; i < 2; i++) {
            heart.performClick();
            liked = !liked;
            assertEquals(liked ? R.drawable.icon_xh_red : R.drawable.icon_xih,
                    shadowOf(heart.getCompoundDrawables()[0]).getCreatedFromResId());
            assertEquals(liked, result.isLike(book));
            assertEquals(liked ? 1 : 0, likes.GetLikeBook(" And bookId=1002").size());
        }
    }

    @Test
    public void textTabOpensTextBookSearchForTheKeyword() throws Exception {
        openSearch();
        search("演义");
        page(0);
        // Choosing the text tab changes what the search icon does: it starts
        // ActivityTextSearchResult instead of searching in place.
        view(R.id.tvText).performClick();
        shot("search-text-tab");
        view(R.id.ivSearchIcon).performClick();
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(ActivityTextSearchResult.class.getName(), intent.getComponent().getClassName());
        // The keyword reaches that activity as the name of a ModelBook extra.
        assertEquals("演义", ((ModelBook) intent.getSerializableExtra(ActivityTextSearchResult.BOOK)).getName());

        // The activity is built from the captured intent, so it receives the same extra the search
        // page sent.
        ActivityTextSearchResult text = Robolectric.buildActivity(ActivityTextSearchResult.class, intent).setup().get();
        final ListView list = (ListView) text.findViewById(R.id.listView);
        // The text search lists three books for "演义", and the no-book notice stays hidden.
        assertTrue(Hosted.await(() -> list.getCount() == 3));
        Hosted.idle(300);
        assertEquals("演义", ((TextView) text.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("三国演义", text(list.getChildAt(0), R.id.tvBookName));
        assertEquals("李明", text(list.getChildAt(0), R.id.tvBookAuthor));
        assertFalse(text.findViewById(R.id.tvNoBook).getVisibility() == View.VISIBLE);
        Hosted.shot(text, "text-search");
    }
}
