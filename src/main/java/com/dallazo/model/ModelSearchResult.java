/*
 * Search response holding the matched books along with separate counts of books, radios and
 * chapters. The counts are stored independently and are never derived from the list.
 */
package com.dallazo.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ModelSearchResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<ModelBook> book = new ArrayList<>();
    /**
     * These counts can differ from book.size(), since nothing here links them to the list.
     */
    private int searchBookCount;//书籍数量
    private int searchRadioCount;//电台数量
    private int searchChapterCount;//集数数量

    public List<ModelBook> getBook() {
        return book;
    }

    /**
     * Stores the caller's list itself, unlike ModelBook.setChapters, which copies; passing null
     * makes getBook return null.
     */
    public void setBook(List<ModelBook> book) {
        this.book = book;
    }

    public int getSearchBookCount() {
        return searchBookCount;
    }

    public void setSearchBookCount(int searchBookCount) {
        this.searchBookCount = searchBookCount;
    }

    public int getSearchChapterCount() {
        return searchChapterCount;
    }

    public void setSearchChapterCount(int searchChapterCount) {
        this.searchChapterCount = searchChapterCount;
    }

    public int getSearchRadioCount() {
        return searchRadioCount;
    }

    public void setSearchRadioCount(int searchRadioCount) {
        this.searchRadioCount = searchRadioCount;
    }

}
