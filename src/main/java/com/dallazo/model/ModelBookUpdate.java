/*
 * Read-only pair of a book id and how many new episodes it has; it has no setters, so values only
 * come from deserialization.
 */
package com.dallazo.model;

import java.io.Serializable;

/**
 * New-episode count of a favourite book, an item of "newChapter".
 */
public class ModelBookUpdate implements Serializable {
    private static final long serialVersionUID = 1L;

    private long bookId;
    private int newCount;//新增集数

    public long getBookId() {
        return bookId;
    }

    public int getNewCount() {
        return newCount;
    }
}
