/*
 * Counter record that pairs a chapter with how many times it was played locally, kept until it is
 * uploaded.
 */
package com.dallazo.model;

import java.io.Serializable;

/**
 * Local play count of one chapter, uploaded later.
 */
public class ModelChapterPlayCount implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * bookId and number together identify the chapter, since number is only unique inside one
     * book.
     */
    private long bookId;
    private int number;
    /**
     * An int counter; incrementing is left to callers.
     */
    private int count;//播放次数

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
