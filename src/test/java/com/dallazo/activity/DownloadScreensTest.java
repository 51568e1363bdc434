/*
 * Tests the download screens: choosing chapters, the downloaded-book, downloaded-chapter and
 * in-progress editors, and the player's chapter list for a downloaded book. Each test starts from
 * Downloads.start with book 1005 held in mBook, which open passes as the "book" extra. stored
 * reads the download table into a space-separated list of chapter numbers, and most checks use it
 * to see what was queued or removed. queueDone waits until the download manager has no current
 * task, so file work does not spill into the next test.
 */
package com.dallazo.activity;

import static com.dallazo.download.Downloads.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dallazo.Hosted;
import com.dallazo.R;
import com.dallazo.app.MyApp;
import com.dallazo.database.DatabaseDownloadChapter;
import com.dallazo.download.DownloadFile;
import com.dallazo.download.DownloadManager;
import com.dallazo.download.Downloads;
import com.dallazo.model.ModelBook;
import com.dallazo.player.PlayerManager;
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
import java.util.List;

/** 选章节下载、三个编辑页、播放器的章节列表 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadScreensTest {

    private ModelBook mBook;

    @Before
    public void setUp() throws Exception {
        Downloads.start();
        mBook = Downloads.book(1005);
    }

    private <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls, new Intent(MyApp.mInstance, cls).putExtra("book", mBook)).setup().get();
    }

    private static String stored(String where) {
        StringBuilder numbers = new StringBuilder();
        // Numbers come in the order the database returns rows; no matching rows give "".
        for (DownloadFile file : new DatabaseDownloadChapter(MyApp.mInstance).GetDownloadFile(where)) {
            numbers.append(file.getChapter().getNumber()).append(' ');
        }
        return numbers.toString().trim();
    }

    private static boolean queueDone() {
        return Hosted.await(() -> DownloadManager.getInstance().getDownloadFileTask() == null);
    }

    private ListView chapters(ActivityDownloadChapterList activity) {
        final ListView lv = (ListView) activity.findViewById(R.id.lvChapter);
        // The list fills asynchronously with 13 chapters for book 1005, and the short idle lets
        // row views settle before tests use getChildAt.
        assertTrue(Hosted.await(() -> lv.getCount() == 13));
        Hosted.idle(100);
        return lv;
    }

    @Test
    public void picksSingleChaptersAndARangeThenQueuesThem() throws Exception {
        ActivityDownloadChapterList activity = open(ActivityDownloadChapterList.class);
        ListView lv = chapters(activity);
        assertEquals("聊斋志异", text(activity.getWindow().getDecorView(), R.id.tvTitle));
        // A plain click on row 0 picks chapter 1 before range mode starts.
        shadowOf(lv).performItemClick(0);
        // 长按第 4 集进入连选，点第 6 集选中 4..6，再勾其中一行：三集一起勾上
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(3), 3, 3);
        assertEquals("你已经进入连选模式", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnChangeMode).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvPrompt).getVisibility());
        shadowOf(lv).performItemClick(5);
        Hosted.idle(100);
        lv.getChildAt(4).findViewById(R.id.cbChooseState).performClick();
        Hosted.idle(100);
        Hosted.shot(activity, "download-chapter-list");

        // Download queues the ticked chapters, shows a toast and closes; the store then holds 1
        // from the plain click and 4, 5 and 6 from the range.
        activity.findViewById(R.id.btnDownload).performClick();
        assertEquals("已加入下载队列", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals("1 4 5 6", stored(" AND bookId=1005"));
        assertTrue(queueDone());
    }

    @Test
    public void selectAllSkipsDownloadedChaptersAndNothingPickedOnlyPrompts() throws Exception {
        // Chapter 2 is downloaded first, so its row shows the downloaded tag instead of a checkbox
        // and cannot be picked.
        Downloads.download(mBook, 2);
        ActivityDownloadChapterList activity = open(ActivityDownloadChapterList.class);
        View row = chapters(activity).getChildAt(1);
        assertEquals("聊斋志异 第2集(已下载)", text(row, R.id.tvChapterNameId));
        assertEquals(View.GONE, row.findViewById(R.id.cbChooseState).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivDownloadedTag).getVisibility());
        // With nothing picked, download only prompts and the screen stays open.
        activity.findViewById(R.id.btnDownload).performClick();
        assertEquals("请选择要下载的章节", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.llAllChooseState).performClick();
        activity.findViewById(R.id.btnDownload).performClick();
        // Select all skips the downloaded row; the count covers every stored row for book 1005,
        // not only the new ones.
        assertEquals(12, stored(" AND bookId=1005").split(" ").length);
        assertTrue(queueDone());
    }

    @Test
    public void editorsDeleteWholeBooksChaptersOfABookAndUnfinishedDownloads() throws Exception {
        // Three chapters of 1005 and one of 1007 make the book editor list two books.
        List<DownloadFile> files = Downloads.download(mBook, 1, 2, 3);
        List<DownloadFile> other = Downloads.download(Downloads.book(1007), 1);

        ActivityDownloadedBookEditor books = Robolectric.buildActivity(ActivityDownloadedBookEditor.class).setup().get();
        ListView lv = (ListView) books.findViewById(R.id.lvDownloadedBook);
        assertEquals(2, lv.getCount());
        // The book is picked by its visible title; delete removes its rows at once and its file
        // asynchronously, hence the wait.
        shadowOf(lv).clickFirstItemContainingText("资治通鉴选读");
        Hosted.idle(100);
        Hosted.shot(books, "downloaded-book-editor");
        books.findViewById(R.id.btnDelete).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(books.isFinishing());
        assertEquals("", stored(" AND bookId=1007"));
        assertTrue(Hosted.await(() -> !new File(other.get(0).getDownloadFilePathName()).exists()));

        ActivityDownloadedChapterEditor edit = open(ActivityDownloadedChapterEditor.class);
        lv = (ListView) edit.findViewById(R.id.lvChapter);
        // Four rows for three chapters; the last row is a footer, and long-pressing it returns
        // false without starting range mode.
        assertEquals(4, lv.getCount());
        // 长按尾部那一行不进连选
        assertFalse(lv.getOnItemLongClickListener().onItemLongClick(lv, null, 3, 3));
        // Row 0 is chapter 1; in this editor btnDownload deletes, leaving chapters 2 and 3.
        shadowOf(lv).performItemClick(0);
        edit.findViewById(R.id.btnDownload).performClick();
        assertEquals("2 3", stored(" AND bookId=1005"));
        assertTrue(Hosted.await(() -> !new File(files.get(0).getDownloadFilePathName()).exists()));

        // 未下完的：连选两集删掉，剩下的接着下
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("wifiSetting", true);
        // Queues chapters 4, 5 and 6 (list indexes 3 to 5).
        DownloadManager.getInstance().addDownloadFile(mBook, mBook.getChapters().subList(3, 6));
        ActivityDownloadingChapterEditor queue = Robolectric.buildActivity(ActivityDownloadingChapterEditor.class)
                .setup().get();
        lv = (ListView) queue.findViewById(R.id.lvDownloadingFile);
        assertEquals(3, lv.getCount());
        // Long-pressing row 0 and clicking row 1 covers chapters 4 and 5; once they are deleted,
        // only 6 stays queued beside the finished 2 and 3.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
        shadowOf(lv).performItemClick(1);
        Hosted.idle(100);
        lv.getChildAt(0).findViewById(R.id.cbChooseState).performClick();
        Hosted.idle(100);
        Hosted.shot(queue, "downloading-editor");
        queue.findViewById(R.id.btnDelete).performClick();
        assertTrue(queue.isFinishing());
        assertEquals("2 3 6", stored(" AND bookId=1005"));
        DownloadFile last = DownloadManager.getInstance().getDownloadFiles().get(2);
        // The third entry in the manager's list must still run to completion after the deletion.
        assertTrue(Hosted.await(() -> last.getDownloadState() == DownloadFile.DOWN_STATE_FINISH));
    }

    @Test
    public void playersChapterListOfADownloadedBookGrowsWhenADownloadFinishes() throws Exception {
        Playing.start();
        List<DownloadFile> files = Downloads.download(mBook, 1);
        // Playing the downloaded chapter 1 makes the player's chapter list show downloaded
        // chapters, so it has one row.
        PlayerManager.getInstance().startPlayDownloadFile(mBook, files.get(0).getChapter(), 0);
        Hosted.idle(300);
        ActivityBookChapterListForPlayer activity = Robolectric.buildActivity(ActivityBookChapterListForPlayer.class)
                .setup().get();
        ListView lv = (ListView) activity.findViewById(R.id.listView);
        assertEquals(1, lv.getCount());
        // Adding chapter 5 (index 4) grows the open list to two rows when its download finishes,
        // without reopening the screen.
        DownloadManager.getInstance().addDownloadFile(mBook, mBook.getChapters().get(4));
        assertTrue(Hosted.await(() -> lv.getCount() == 2));
        Hosted.idle(100);
        Hosted.shot(activity, "player-chapter-list");
        Playing.stop();
    }
}
