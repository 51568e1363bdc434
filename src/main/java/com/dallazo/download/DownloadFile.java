/*
 * Holds the state of one chapter download: its book and chapter, total and downloaded byte counts,
 * one of six state codes, the local file path and a failure message. DownloadFileTask writes these
 * fields from its background thread and its UI-thread callbacks, and download listeners read the
 * same object to show progress. The class has no synchronization of its own.
 */
package com.dallazo.download;

import com.dallazo.model.ModelBook;
import com.dallazo.model.ModelChapter;

/**
 * 下载文件数据类
 */
public class DownloadFile {
    // 未下载
    public static final int DOWN_STATE_NOT_START = 0;
    // 下载中
    public static final int DOWN_STATE_DOWNLOADING = 1;
    // 暂停中
    public static final int DOWN_STATE_PAUSE = 2;
    // 下载完成
    public static final int DOWN_STATE_FINISH = 3;
    // 下载失败
    public static final int DOWN_STATE_FAILED = 4;
    //下载准备中
    public static final int DOWN_STATE_PREPARE = 5;

    /**
     * The chapter supplies the audio URL that is fetched and the number used by
     * ComparatorDownloadFile.
     */
    private ModelChapter _chapter;
    private ModelBook _book;
    /**
     * Total size is set by DownloadFileTask as bytes already on disk plus the remaining content
     * length; zero or less means the server gave no usable length.
     */
    private int mFileSize;
    private int mDownloadedSize;
    /**
     * Holds one of the DOWN_STATE_ codes and starts as 0, NOT_START; setting PAUSE while a task
     * runs makes its read loop stop at the next check.
     */
    private int mDownloadState;
    private String mDownloadFilePathName;
    /**
     * Empty rather than null until a failure sets it.
     */
    private String failedMessage = "";

    public ModelChapter getChapter() {
        return _chapter;
    }

    public void setChapter(ModelChapter chapter) {
        _chapter = chapter;
    }

    public ModelBook getBook() {
        return _book;
    }

    public void setBook(ModelBook book) {
        _book = book;
    }

    public int getFileSize() {
        return mFileSize;
    }

    public void setFileSize(int fileSize) {
        mFileSize = fileSize;
    }

    /**
     * Get downloaded file size
     */
    public int getDownloadedSize() {
        return mDownloadedSize;
    }

    public void setDownloadedSize(int downloadedSize) {
        mDownloadedSize = downloadedSize;
    }

    /**
     * @return the downloading state 0:not downloaded; 1:downloading;
     * 2:paused; 3:finished; 4:download failed; 5:prepare now, get the downloading task, but not execute.
     */
    public int getDownloadState() {
        return mDownloadState;
    }

    public void setDownloadState(int downloadState) {
        mDownloadState = downloadState;
    }

    /**
     * Get file path name
     */
    public String getDownloadFilePathName() {
        return mDownloadFilePathName;
    }

    public void setDownloadFilePathName(String downloadFilePathName) {
        mDownloadFilePathName = downloadFilePathName;
    }

    public String getFailedMessage() {
        return failedMessage;
    }

    public void setFailedMessage(String failedMessage) {
        this.failedMessage = failedMessage;
    }
}
