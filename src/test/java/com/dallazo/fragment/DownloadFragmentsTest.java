/*
 * Robolectric tests for the download screens: the My Downloads list with its downloading page, the
 * downloaded-book detail with its chapter list, the player hand-off and the missing-file dialog,
 * and the download-location setting reached through the More screen. Before each test, setUp
 * starts the Downloads and Playing helpers, loads book 1005 and downloads its chapters 1 and 2, so
 * every test begins with that book holding two finished files. The small static helpers do the
 * rest: row maps an adapter position to a visible child, next pops the class of the next started
 * activity, queueDone waits for the download queue to empty, and downloading and detail navigate
 * to the two pages under test.
 */
package com.dallazo.fragment;

import static com.dallazo.download.Downloads.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.dallazo.Hosted;
import com.dallazo.R;
import com.dallazo.activity.ActivityBookPlayer;
import com.dallazo.activity.ActivityComments;
import com.dallazo.activity.ActivityDownloadChapterList;
import com.dallazo.activity.ActivityDownloadedBookEditor;
import com.dallazo.activity.ActivityDownloadedChapterEditor;
import com.dallazo.activity.ActivityDownloadingChapterEditor;
import com.dallazo.activity.ActivityShare;
import com.dallazo.activity.ActivityTextSearchResult;
import com.dallazo.activity.FragmentActivityMore;
import com.dallazo.app.MyApp;
import com.dallazo.database.DatabaseDownloadChapter;
import com.dallazo.download.DownloadFile;
import com.dallazo.download.DownloadManager;
import com.dallazo.download.Downloads;
import com.dallazo.model.ModelBook;
import com.dallazo.model.ModelChapter;
import com.dallazo.player.PlayerManager;
import com.dallazo.player.Playing;
import com.dallazo.util.ConstantsUtil;
import com.dallazo.util.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 我的下载、下载过的书（放下载好的章节）、书籍下载位置 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadFragmentsTest {

    /**
     * Book 1005 as returned by Downloads.book; tests add chapters to it and compare its chapter
     * objects with what the manager reports.
     */
    private ModelBook mBook;
    /**
     * The two files from setUp, in chapter order: index 0 is chapter 1 and index 1 is chapter 2,
     * which later tests delete or play by index.
     */
    private List<DownloadFile> mFiles;

    @Before
    public void setUp() throws Exception {
        Downloads.start();
        Playing.start();
        mBook = Downloads.book(1005);
        mFiles = Downloads.download(mBook, 1, 2);
    }

    @After
    public void tearDown() {
        // Playing is started in setUp and stopped here, so each test gets the player helper fresh
        // and does not leave it running for the next test.
        Playing.stop();
    }

    private static View row(ListView lv, int position) {
        // ListView children exist only for visible rows, so the adapter position is shifted by the
        // first visible position; with no scrolling, position 2 is child 2.
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    private static String next(Activity activity) {
        // Consumes the oldest pending start recorded by the activity's shadow, so repeated calls
        // in one test see successive launches in order.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static boolean queueDone() {
        // True once the manager has no current download task, meaning every queued file has
        // finished or failed; callers assert the wait succeeded.
        return Hosted.await(() -> DownloadManager.getInstance().getDownloadFileTask() == null);
    }

    /** “我的下载”的“正在下载”页 */
    private static ListView downloading(FragmentDownloadList fragment) {
        // Switches the pager to the downloading tab; the idle lets the page change and list layout
        // settle before the list is read.
        fragment.getView().findViewById(R.id.tvDownloading).performClick();
        Hosted.idle(300);
        return (ListView) fragment.getView().findViewById(R.id.lvDownloadingChapter);
    }

    /** “我的下载”里点下载过的书 */
    private static FragmentDownloadBookDetail detail() {
        // Opens My Downloads, clicks the first downloaded book and returns the detail fragment
        // that replaced the list in the same container.
        FragmentDownloadList list = Downloads.myDownloads();
        shadowOf((ListView) list.getView().findViewById(R.id.lvDownloadedBook)).performItemClick(0);
        Hosted.idle(300);
        return (FragmentDownloadBookDetail) list.getFragmentManager().findFragmentById(R.id.fragmentMyLove);
    }

    @Test
    public void myDownloadsShowsBooksAndControlsEachUnfinishedChapter() throws Exception {
        // 只在 Wi-Fi 下载：手机网络下新加的三集等着
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("wifiSetting", true);
        // Adds the chapters at indexes 2 to 4, that is chapters 3, 4 and 5, while the Wi-Fi-only
        // setting holds them in the waiting state.
        DownloadManager.getInstance().addDownloadFile(mBook, mBook.getChapters().subList(2, 5));
        FragmentDownloadList fragment = Downloads.myDownloads();
        Activity activity = fragment.getActivity();
        View page = fragment.getView();
        ListView downloaded = (ListView) page.findViewById(R.id.lvDownloadedBook);
        assertEquals("我的下载", text(page, R.id.tvTitle));
        // The two chapters from setUp out of the book's 12 give the count shown on the book's row.
        assertEquals("已下载2章，共12章", text(row(downloaded, 0), R.id.tvDownloadInfo));
        assertEquals("共2个文件，占用0MB", text(page, R.id.tvDownloadFoot));
        Hosted.shot(activity, "my-downloads");

        ListView downloading = downloading(fragment);
        // The downloading tab is pager page 1, with the downloaded list on page 0.
        assertEquals(1, ((ViewPager) page.findViewById(R.id.vpDownloadPager)).getCurrentItem());
        assertTrue(page.findViewById(R.id.tvDownloading).isSelected());
        assertEquals(3, downloading.getCount());
        assertEquals("聊斋志异-聊斋志异 第3集", text(row(downloading, 0), R.id.tvChapterNameId));
        assertEquals("等待下载", text(row(downloading, 0), R.id.tvWait));
        row(downloading, 0).findViewById(R.id.ivExpand).performClick();
        Hosted.idle(100);
        Hosted.shot(activity, "my-downloads-downloading");
        ((View) downloading.getParent().getParent()).findViewById(R.id.btnEditor).performClick();
        // The editor button next to the downloading list opens the editor for unfinished chapters,
        // and the one next to the downloaded list opens the book editor.
        assertEquals(ActivityDownloadingChapterEditor.class.getName(), next(activity));
        ((View) downloaded.getParent()).findViewById(R.id.btnEditor).performClick();
        assertEquals(ActivityDownloadedBookEditor.class.getName(), next(activity));

        page.findViewById(R.id.btnStopAll).performClick();
        Hosted.idle(100);
        // Stop All pauses every waiting row; row 2 is chapter 5, the last one added.
        assertEquals("已暂停", text(row(downloading, 2), R.id.tvWait));
        assertEquals("继续下载", text(row(downloading, 2), R.id.ivDownload));
        // 删掉没开始下的一集：它还没有文件，应用照常运行
        row(downloading, 2).findViewById(R.id.ivDel).performClick();
        // The short idle and sleep give any work triggered by the delete time to run before the
        // test checks the process is still alive.
        Hosted.idle(100);
        Thread.sleep(200);
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertEquals(2, downloading.getCount());
        // The query helper takes an extra SQL condition string; an empty result means chapter 5's
        // record was removed with its row.
        assertEquals(0, new DatabaseDownloadChapter(MyApp.mInstance).GetDownloadFile(" AND chapterId=5").size());
        // 第 3 集“继续下载”：下完去到已下载，暂停着的第 4 集不动
        row(downloading, 0).findViewById(R.id.ivDownload).performClick();
        // The button label flips to pause at once, before the download itself has run.
        assertEquals("暂停", text(row(downloading, 0), R.id.ivDownload));
        // Chapter 3 leaves the list when it completes, leaving one row, and the queue must be
        // empty so the counts below are final.
        assertTrue(Hosted.await(() -> downloading.getCount() == 1) && queueDone());
        Hosted.idle(100);
        assertEquals("已下载3章，共12章", text(row(downloaded, 0), R.id.tvDownloadInfo));
        // The remaining row is chapter 4, still paused, because only chapter 3 was resumed.
        assertEquals("已暂停", text(row(downloading, 0), R.id.tvWait));

        page.findViewById(R.id.btnStartAll).performClick();
        // Start All resumes chapter 4, and the test expects the list to drain to zero rows.
        assertTrue(Hosted.await(() -> downloading.getCount() == 0));
        Hosted.idle(100);
        assertEquals(View.VISIBLE, ((View) downloading.getParent()).findViewById(R.id.ivEmpty).getVisibility());
        // Chapters 1, 2, 3 and 4 are now downloaded, giving 4 of 12.
        assertEquals("已下载4章，共12章", text(row(downloaded, 0), R.id.tvDownloadInfo));
    }

    @Test
    public void aChapterTheServerLacksFailsAndRetryTriesAgain() throws Exception {
        // Chapter 13 lies beyond the book's 12 chapters, and its URL is one the test server does
        // not serve, so the download must fail.
        ModelChapter lost = new ModelChapter();
        lost.setNumber(13);
        lost.setAudioURL("http://files.example/files/audio/1005/13.wav");
        DownloadManager.getInstance().addDownloadFile(mBook, lost);
        // The failure happens in the background; waiting for the queue first ensures the row
        // already shows the failed state when the page opens.
        assertTrue(queueDone());
        ListView downloading = downloading(Downloads.myDownloads());
        assertTrue(text(row(downloading, 0), R.id.tvWait).startsWith("下载失败:"));
        assertEquals("重试", text(row(downloading, 0), R.id.ivDownload));
        row(downloading, 0).findViewById(R.id.ivDownload).performClick();
        // Tapping retry changes the status text at once, before the new attempt finishes.
        assertEquals("正在重试", text(row(downloading, 0), R.id.tvWait));
        assertTrue(queueDone());
        Hosted.idle(100);
        // Index 2 is the lost chapter, because the two files from setUp occupy indexes 0 and 1 in
        // the manager's list; the second attempt fails as well.
        assertEquals(DownloadFile.DOWN_STATE_FAILED, DownloadManager.getInstance().getDownloadFiles().get(2).getDownloadState());
        assertEquals("重试", text(row(downloading, 0), R.id.ivDownload));
    }

    @Test
    public void downloadedBookListsItsChaptersAndOpensItsActions() throws Exception {
        FragmentDownloadBookDetail detail = detail();
        Activity activity = detail.getActivity();
        View page = detail.getView();
        ListView lv = (ListView) page.findViewById(R.id.lvChapter);
        assertEquals("聊斋志异", text(page, R.id.tvTitle));
        // One header row plus the two downloaded chapters give three rows; the chapter count of 12
        // below is read from that header.
        assertEquals(3, lv.getCount());
        assertEquals("编辑", text(page, R.id.tvLike));
        assertEquals("继续下载", text(page, R.id.btnDownload));
        assertEquals("12", text(lv, R.id.tvChapterCount));
        assertEquals(View.GONE, page.findViewById(R.id.gvChapter).getVisibility());
        Hosted.shot(activity, "download-book-detail");
        int[] buttons = { R.id.btnDownload, R.id.tvLike, R.id.btnComments, R.id.btnShare, R.id.ivWord };
        Class<?>[] screens = { ActivityDownloadChapterList.class, ActivityDownloadedChapterEditor.class,
                ActivityComments.class, ActivityShare.class, ActivityTextSearchResult.class };
        // The two arrays are parallel: each button must start the screen at the same index,
        // checked in order through next.
        for (int i = 0; i < buttons.length; i++) {
            page.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), next(activity));
        }
    }

    @Test
    public void aChapterPlaysItsFileNextSkipsUnfinishedOnesAndHeardOnesAreDeleted() throws Exception {
        final List<DataSource> sources = new ArrayList<DataSource>();
        // Records every source the media player opens and gives each a 3000 ms duration with a 100
        // ms preparation delay, so playback ends after about 3.1 s of idle time.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                sources.add(source);
                return new ShadowMediaPlayer.MediaInfo(3000, 100);
            }
        });
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("autoDelAfterListenOver", true);
        // Chapter 4 is downloaded but chapter 3 is not, so the player's next chapter after chapter
        // 2 has to skip 3.
        String path4 = Downloads.download(mBook, 4).get(0).getDownloadFilePathName();
        FragmentDownloadBookDetail detail = detail();
        // Position 0 is the header, so position 2 is chapter 2; the last recorded source must be
        // its file.
        shadowOf((ListView) detail.getView().findViewById(R.id.lvChapter)).performItemClick(2);
        assertEquals(ActivityBookPlayer.class.getName(), next(detail.getActivity()));
        Hosted.idle(300);
        PlayerManager pm = PlayerManager.getInstance();
        assertEquals(PlayerManager.PlayState.PLAYING, pm.getState());
        assertEquals(PlayerManager.PlayType.DOWNLOAD_BOOK, pm.getPlayType());
        assertEquals(DataSource.toDataSource(mFiles.get(1).getDownloadFilePathName()), sources.get(sources.size() - 1));

        // 听完第 2 集：下一集是下载好的第 4 集，1 秒后第 2 集的文件和记录删掉
        Hosted.idle(3200);
        assertEquals(4, pm.getChapter().getNumber());
        assertEquals(DataSource.toDataSource(path4), sources.get(sources.size() - 1));
        // A further 1100 ms passes the one-second delay before the heard chapter's record and file
        // are removed.
        Hosted.idle(1100);
        assertEquals(0, new DatabaseDownloadChapter(MyApp.mInstance).GetDownloadFile(" AND chapterId=2").size());
        assertTrue(Hosted.await(() -> !new File(mFiles.get(1).getDownloadFilePathName()).exists()));
    }

    @Test
    public void historyOfTheBookOffersTheResumeBanner() throws Exception {
        // 在别处（闹钟、继续收听）放过这本下载的书，停在第 2 集 1 秒多
        PlayerManager pm = PlayerManager.getInstance();
        // Starts chapter 2 from position 0 directly through the player; about 1.8 s of play leaves
        // a saved position that the banner shows as 00:01.
        pm.startPlayDownloadFile(Downloads.book(1005), mFiles.get(1).getChapter(), 0);
        Hosted.idle(1800);
        pm.pause();

        View page = detail().getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.llPlayRecord).getVisibility());
        assertEquals("你上次收听到:聊斋志异 第2集00:01", text(page, R.id.tvText));
        page.findViewById(R.id.btnPlay).performClick();
        // Tapping play hides the banner and resumes from the saved point, so the position is at
        // least 1000 ms rather than restarting at 0.
        assertEquals(View.GONE, page.findViewById(R.id.llPlayRecord).getVisibility());
        Hosted.idle(300);
        assertEquals(PlayerManager.PlayState.PLAYING, pm.getState());
        assertTrue(pm.getPlayer().getCurrentPosition() >= 1000);
    }

    @Test
    public void aMissingFileOffersRemovalOrDownloadingItAgain() throws Exception {
        // Deleting both files from disk while their database records remain makes each chapter row
        // a missing-file case.
        new File(mFiles.get(0).getDownloadFilePathName()).delete();
        new File(mFiles.get(1).getDownloadFilePathName()).delete();
        ListView lv = (ListView) detail().getView().findViewById(R.id.lvChapter);
        // Position 1 is chapter 1 (position 0 is the header); the negative button removes its
        // record, leaving the header and chapter 2.
        shadowOf(lv).performItemClick(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("聊斋志异 第1集下载文件不存在，可能已被删除.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Hosted.idle(100);
        assertEquals("移除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, lv.getCount());
        assertEquals(0, new DatabaseDownloadChapter(MyApp.mInstance).GetDownloadFile(" AND chapterId=1").size());

        // After the removal, position 1 is chapter 2, whose file is also gone; the positive button
        // queues it again.
        shadowOf(lv).performItemClick(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Hosted.idle(100);
        assertEquals("已重新加入下载", ShadowToast.getTextOfLatestToast());
        // The row count stays at 2 while the file downloads again, and the queue must finish
        // before the file check.
        assertTrue(Hosted.await(() -> lv.getCount() == 2) && queueDone());
        // Index 1 of the book's chapters is chapter 2, the one queued again.
        assertTrue(DownloadManager.getInstance().isDownloadChapterFileExist(mBook, mBook.getChapters().get(1)));
    }

    @Test
    public void downloadLocationListsTheStorageWithItsSpaceAndAPickMovesNewDownloadsThere() throws Exception {
        String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The shadow's block size is 4096 bytes, so 524288 available blocks is 2 GiB, shown as
        // 2.00 G on the storage row.
        ShadowStatFs.registerStats(sd, 1048576, 524288, 524288);
        // 以前选过的位置现在没有空间了
        String old = ShadowEnvironment.addExternalDir("old").getAbsolutePath();
        PreferencesUtil.getInstance(MyApp.mInstance).putString("DOWNLOAD_BOOK_ROOT_PATH", old);
        ConstantsUtil.downloadBookRootPath = old;
        // Both the stored preference and the in-memory constant point at the old directory before
        // the path is rebuilt, so the screen starts from that saved choice.
        ConstantsUtil.resetDownloadBookPath();

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivityMore.class).setup().get();
        Hosted.idle(500);
        activity.findViewById(R.id.rlSetting).performClick();
        Hosted.idle(300);
        activity.findViewById(R.id.rlDownloadLocation).performClick();
        Hosted.idle(300);
        View page = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentMore).getView();
        assertEquals("当前下载路径：" + old + "/com.dallazo/DownloadBook/，此路径为无效路径，请重新设置", text(page, R.id.tv));
        ListView lv = (ListView) page.findViewById(R.id.listView);
        // Only the primary external storage is listed, not the added old directory.
        assertEquals(1, lv.getCount());
        assertEquals("扩展储存卡，2.00 G可用", text(lv.getChildAt(0), R.id.tvName));

        shadowOf(lv).performItemClick(0);
        Hosted.idle(100);
        Hosted.shot(activity, "set-download-location");
        assertTrue(((CheckBox) lv.getChildAt(0).findViewById(R.id.cbChooseState)).isChecked());
        assertEquals("当前下载路径：" + sd + "/com.dallazo/DownloadBook/", text(page, R.id.tv));
        // Picking the row stores the storage root itself, while the displayed path adds the app's
        // download subfolder.
        assertEquals(sd, PreferencesUtil.getInstance(MyApp.mInstance).getString("DOWNLOAD_BOOK_ROOT_PATH"));
        List<DownloadFile> files = Downloads.download(mBook, 3);
        // A download made after the pick is written directly into the new download folder.
        assertEquals(sd + "/com.dallazo/DownloadBook", new File(files.get(0).getDownloadFilePathName()).getParent());
    }
}
