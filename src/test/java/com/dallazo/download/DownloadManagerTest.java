/*
 * Exercises DownloadManager's queue on book 1007, with the hosted server, this test's database and
 * its SD card all prepared by Downloads.start in setUp. Chapters are queued through the singleton,
 * then file states are polled: one file runs at a time, a truncated file continues with a Range
 * request, a hand-started file keeps the running slot, deleting another entry leaves it alone, and
 * the wifiSetting preference holds new files until Wi-Fi is reported.
 */
package com.dallazo.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;

import com.dallazo.Hosted;
import com.dallazo.app.MyApp;
import com.dallazo.database.DatabaseDownloadChapter;
import com.dallazo.manager.NetworkManager;
import com.dallazo.model.ModelBook;
import com.dallazo.util.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private ModelBook mBook;

    @Before
    public void setUp() throws Exception {
        Downloads.start();
        // Book info and all chapters come through the app's own tasks, so a chapter's index in the
        // list is its number minus one.
        mBook = Downloads.book(1007);
    }

    /**
     * One addDownloadFile call per chapter number; the tests then index the manager's file list in
     * the order they queued.
     */
    private List<DownloadFile> queue(int... numbers) {
        for (int n : numbers) {
            DownloadManager.getInstance().addDownloadFile(mBook, mBook.getChapters().get(n - 1));
        }
        return DownloadManager.getInstance().getDownloadFiles();
    }

    @Test
    public void queueRunsOneFileAtATimeAndResumesWithRange() throws Exception {
        final List<DownloadFile> files = queue(1, 2, 3);
        // 第一集在准备或已在下，另两集等着
        assertTrue(files.get(0).getDownloadState() == DownloadFile.DOWN_STATE_PREPARE
                || files.get(0).getDownloadState() == DownloadFile.DOWN_STATE_DOWNLOADING);
        assertEquals(DownloadFile.DOWN_STATE_NOT_START, files.get(1).getDownloadState());
        assertEquals(DownloadFile.DOWN_STATE_NOT_START, files.get(2).getDownloadState());
        // The third file finishing stands for the whole queue finishing, since files run one after
        // another in queue order.
        assertTrue(Hosted.await(() -> files.get(2).getDownloadState() == DownloadFile.DOWN_STATE_FINISH));
        // Every stored row for the book must be finished, with the stored size and the size on
        // disk both 24044 bytes.
        for (DownloadFile file : new DatabaseDownloadChapter(MyApp.mInstance).GetDownloadFile(" AND bookId=1007")) {
            assertEquals(DownloadFile.DOWN_STATE_FINISH, file.getDownloadState());
            assertEquals(24044, file.getFileSize());
            assertEquals(24044, Files.size(Paths.get(file.getDownloadFilePathName())));
        }

        // 只剩前 10000 字节的文件“继续下载”：带 Range 续上，和整个文件一样
        final DownloadFile first = files.get(0);
        byte[] whole = Files.readAllBytes(Paths.get(first.getDownloadFilePathName()));
        RandomAccessFile part = new RandomAccessFile(first.getDownloadFilePathName(), "rw");
        // Cutting the file to 10000 bytes and marking it paused makes startDownload continue from
        // that length; byte equality with the saved copy shows the other 14044 bytes were
        // appended, not restarted or doubled.
        part.setLength(10000);
        part.close();
        first.setDownloadState(DownloadFile.DOWN_STATE_PAUSE);
        DownloadManager.getInstance().startDownload(first);
        assertTrue(Hosted.await(() -> first.getDownloadState() == DownloadFile.DOWN_STATE_FINISH));
        assertArrayEquals(whole, Files.readAllBytes(Paths.get(first.getDownloadFilePathName())));
    }

    @Test
    public void aFileStartedByHandWhileAnotherRunsStaysTheRunningTask() throws Exception {
        List<DownloadFile> files = queue(1, 2, 3);
        DownloadFile b = files.get(1);
        DownloadFile c = files.get(2);
        // 第 1 集在下，用户点第 3 集的“开始下载”：第 1 集暂停，第 3 集下完之前第 2 集一直等着
        DownloadManager.getInstance().startDownload(c);
        // A manual loop instead of Hosted.await: each turn first checks that the second file is
        // still waiting, then runs one main-looper task, so a hand-off to it during the third
        // file's download fails at once; the 10000 ms deadline bounds the loop.
        long end = System.currentTimeMillis() + 10000;
        while (c.getDownloadState() != DownloadFile.DOWN_STATE_FINISH && System.currentTimeMillis() < end) {
            assertEquals(DownloadFile.DOWN_STATE_NOT_START, b.getDownloadState());
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(5);
        }
        // Only after the third file finishes does the queue move on to the second; the first stays
        // paused because it was interrupted.
        assertTrue(Hosted.await(() -> b.getDownloadState() == DownloadFile.DOWN_STATE_FINISH));
        assertEquals(DownloadFile.DOWN_STATE_PAUSE, files.get(0).getDownloadState());
    }

    @Test
    public void deletingAnotherChapterLeavesTheRunningDownload() throws Exception {
        List<DownloadFile> files = queue(1, 2, 3);
        final DownloadFile c = files.get(2);
        // 用户点第 3 集开始下（第 1 集暂停），再删掉第 1 集：第 3 集照常下完，不换成第 2 集
        DownloadManager.getInstance().startDownload(c);
        // The first file is passed in a separate ArrayList rather than as a subList view of the
        // manager's list.
        DownloadManager.getInstance().deleteDownloadFiles(new ArrayList<DownloadFile>(files.subList(0, 1)));
        assertTrue(Hosted.await(() -> c.getDownloadState() == DownloadFile.DOWN_STATE_FINISH));
    }

    @Test
    public void wifiSettingUnsetKeepsDownloadingOnMobileAndSetHoldsThemForWifi() throws Exception {
        // Registered before any Hosted.network call and unregistered at the end, so it brackets
        // every connectivity change in this test.
        NetworkManager.getInstance(MyApp.mInstance).registerNetworkState();
        final List<DownloadFile> files = queue(1);
        // With wifiSetting not yet set, a mobile connection still lets chapter 1 finish.
        Hosted.network(ConnectivityManager.TYPE_MOBILE);
        assertTrue(Hosted.await(() -> files.get(0).getDownloadState() == DownloadFile.DOWN_STATE_FINISH));

        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("wifiSetting", true);
        queue(2);
        // After 300 ms of idling with wifiSetting true on mobile, chapter 2 must still be
        // untouched.
        Hosted.idle(300);
        assertEquals(DownloadFile.DOWN_STATE_NOT_START, files.get(1).getDownloadState());
        // Only reporting Wi-Fi releases the held file.
        Hosted.network(ConnectivityManager.TYPE_WIFI);
        assertTrue(Hosted.await(() -> files.get(1).getDownloadState() == DownloadFile.DOWN_STATE_FINISH));
        NetworkManager.getInstance(MyApp.mInstance).unRegisterNetworkState();
    }
}
