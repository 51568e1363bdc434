/*
 * Mutable bean for one playable item: a numbered chapter of a book, or the single stream of a
 * radio. Title, creation time and the audio source are kept as given.
 */
package com.dallazo.model;

import java.io.Serializable;

/**
 * One chapter of a book, or the stream of a radio.
 */
public class ModelChapter implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Position within its book, used as the chapter key together with the book id elsewhere.
     */
    private int number;//书内集数编号
    private String title;
    /**
     * The same field serves a remote URL or a local path, so readers must not assume a scheme.
     */
    private String audioURL;//播放地址或本地文件
    private String createdTime;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAudioURL() {
        return audioURL;
    }

    public void setAudioURL(String audioURL) {
        this.audioURL = audioURL;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }
}
