/*
 * Prepares download tests and drives the app the way a user would. start must run first: it sets
 * up the hosted server and fresh singletons, then points the download root at this test's external
 * storage so that later files land there. Book info and chapters are fetched by chaining two of
 * the app's request tasks, the second sized from the count the first returned; queued chapters are
 * then awaited through the files the manager made for them. Every wait goes through done, which
 * turns a Hosted.await timeout into an AssertionError.
 */
package com.dallazo.download;

import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.dallazo.Hosted;
import com.dallazo.R;
import com.dallazo.activity.FragmentActivityMyLove;
import com.dallazo.app.MyApp;
import com.dallazo.asynctask.GetBookByBookIdTask;
import com.dallazo.asynctask.GetChapterByPageTask;
import com.dallazo.asynctask.OnRequestResponse;
import com.dallazo.fragment.FragmentDownloadList;
import com.dallazo.model.ModelBook;
import com.dallazo.model.ModelChapter;
import com.dallazo.util.ConstantsUtil;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * 下载测试共用的宿主部分：每个测试新的单例（这个测试的数据库），下载目录在这个测试的 SD 卡上；
 * 用应用自己的请求取书和章节；把章节下完；从 My Love 的下载一行打开“我的下载”。
 */
public final class Downloads {

    private Downloads() {
    }

    public static void start() throws Exception {
        Hosted.server();
        Hosted.fresh();
        // 和“书籍下载位置”选中一个存储时一样
        ConstantsUtil.downloadBookRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        ConstantsUtil.resetDownloadBookPath();
    }

    /** 书的信息和全部章节，和书详情、播放器取的一样 */
    public static ModelBook book(long id) {
        // The list lets the anonymous callback hand the book out; the wait ends at exactly one
        // element.
        final List<ModelBook> books = new ArrayList<ModelBook>();
        GetBookByBookIdTask bookTask = new GetBookByBookIdTask(MyApp.mInstance);
        bookTask.setRequestResponse(new OnRequestResponse<ModelBook>() {
            public void responseSuccess(ModelBook book) {
                books.add(book);
            }

            // Failures are ignored, so a failed request shows up as the timed-out wait.
            public void responseFailure(Exception e) {
            }
        });
        bookTask.execute(id);
        done(() -> books.size() == 1);
        final ModelBook book = books.get(0);
        GetChapterByPageTask chapterTask = new GetChapterByPageTask(MyApp.mInstance, false);
        chapterTask.setBook(book);
        chapterTask.setRequestResponse(new OnRequestResponse<List<ModelChapter>>() {
            public void responseSuccess(List<ModelChapter> chapters) {
                book.setChapters(chapters);
            }

            public void responseFailure(Exception e) {
            }
        });
        // Page size equals the chapter count and page is 1, so one request returns every chapter;
        // for a 24-chapter book that is page 1 of size 24.
        chapterTask.execute(id, (int) book.getChapterCount(), 1);
        // Only a non-empty chapter list ends the wait, so a book without chapters times out here.
        done(() -> book.getChapters().size() > 0);
        return book;
    }

    /** 把这几集（集号）加进下载队列，等它们都下完 */
    public static List<DownloadFile> download(ModelBook book, int... numbers) {
        final List<ModelChapter> chapters = new ArrayList<ModelChapter>();
        for (int n : numbers) {
            chapters.add(book.getChapters().get(n - 1));
        }
        // All chapters go in with one call; the files are then picked from the manager's list by
        // chapter, so files queued earlier are left out of the wait.
        DownloadManager.getInstance().addDownloadFile(book, chapters);
        final List<DownloadFile> files = new ArrayList<DownloadFile>();
        for (DownloadFile file : DownloadManager.getInstance().getDownloadFiles()) {
            if (chapters.contains(file.getChapter())) {
                files.add(file);
            }
        }
        done(() -> {
            for (DownloadFile file : files) {
                if (file.getDownloadState() != DownloadFile.DOWN_STATE_FINISH) {
                    return false;
                }
            }
            // Besides every picked file being finished, the manager must have no running task, so
            // the caller gets an idle queue.
            return DownloadManager.getInstance().getDownloadFileTask() == null;
        });
        return files;
    }

    private static void done(BooleanSupplier condition) {
        // A false result means the condition never held before Hosted.await gave up.
        if (!Hosted.await(condition)) {
            throw new AssertionError("timed out");
        }
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** My Love 里点“我的下载”那一行 */
    public static FragmentDownloadList myDownloads() {
        // The built activity gets 500 ms to settle before the row is clicked, then 300 ms for the
        // fragment switch.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivityMyLove.class).setup().get();
        Hosted.idle(500);
        activity.findViewById(R.id.rlDownloadItem).performClick();
        Hosted.idle(300);
        // The download list must now fill the My Love container; the cast fails if the click did
        // not switch it.
        return (FragmentDownloadList) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentMyLove);
    }
}
