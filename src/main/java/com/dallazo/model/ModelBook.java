/*
 * Serializable model of one book or radio entry: display metadata, counters, a chapter list and
 * the last playback position. Most text fields start as empty strings, while author and the two
 * last-play strings start as null. The type is read through getBookType, which can turn the stored
 * bookType into RADIO based on dealType, and getShortComment falls back to name when no short
 * comment is set.
 */
package com.dallazo.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ModelBook implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    /**
     * Empty-string defaults let getters hand these values back without a null check.
     */
    private String name = "";
    private String rating = "";
    private String coverImage = "";
    private String overview = "";
    private long chapterCount;
    private String author;
    private int playCount;
    private int commentCount;
    private int favoriteCount;
    private String shortComment = "";//单行信息显示
    private int newCount;//未播放的集数
    private String chapterTitle = "";//未播放的新集数名称

    /**
     * Never reassigned: setChapters refills this same list, and getChapters returns it directly,
     * so callers that change the returned list change the book's chapters.
     */
    private List<ModelChapter> mChapters = new ArrayList<>();

    /**
     * Holds one of the BOOK_TPYE_* codes below; it starts as a plain book until set or overridden
     * by getBookType.
     */
    private int bookType = BOOK_TPYE_BOOK;

    /**
     * Chapter number and position both start at -1 rather than 0 until a setter stores a value.
     */
    private int lastPlayChapterNum = -1;
    private long lastPlayPos = -1;//miliseconds
    private String lastPlayChapterTitle;
    private String lastPlayChapterUrl;
    private int defaultChapterNum;
    private String updatedTime = "";
    private String dealType = "";//AB_RADIO marks a radio
    private String currentBroadcast = "";//正在播放班组名称
    /**
     * Type codes 1 to 4 stored in bookType; RADIO is also forced by getBookType when dealType is
     * "AB_RADIO".
     */
    public static final int BOOK_TPYE_BOOK = 1;
    public static final int BOOK_TPYE_RADIO = 2;
    public static final int BOOK_TPYE_DOWNLOAD_BOOK = 3;
    public static final int BOOK_TPYE_LOCAL_MUSIC_FILE = 4;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getOverview() {
        return overview;
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    public long getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(long chapterCount) {
        this.chapterCount = chapterCount;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public List<ModelChapter> getChapters() {
        return mChapters;
    }

    /**
     * Clears and then copies the given entries into the existing list, so a list fetched earlier
     * from getChapters sees the new contents. A null argument leaves the book with no chapters,
     * and later changes to the argument list do not reach the book.
     */
    public void setChapters(List<ModelChapter> chapters) {
        this.mChapters.clear();
        if (chapters != null)
            this.mChapters.addAll(chapters);
    }

    /**
     * Writes RADIO into bookType whenever dealType equals "AB_RADIO", so the override sticks. For
     * example, setBookType(BOOK_TPYE_DOWNLOAD_BOOK) followed by setDealType("AB_RADIO") makes this
     * return 2, and it still returns 2 after dealType is changed back.
     */
    public int getBookType() {
        if (dealType.equals("AB_RADIO")) {
            bookType = BOOK_TPYE_RADIO;
        }
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public int getLastPlayChapterNum() {
        return lastPlayChapterNum;
    }

    public void setLastPlayChapterNum(int lastPlayChapterNum) {
        this.lastPlayChapterNum = lastPlayChapterNum;
    }

    public long getLastPlayPos() {
        return lastPlayPos;
    }

    public void setLastPlayPos(long lastPlayPos) {
        this.lastPlayPos = lastPlayPos;
    }

    public String getLastPlayChapterTitle() {
        return lastPlayChapterTitle;
    }

    public void setLastPlayChapterTitle(String lastPlayChapterTitle) {
        this.lastPlayChapterTitle = lastPlayChapterTitle;
    }

    public String getLastPlayChapterUrl() {
        return lastPlayChapterUrl;
    }

    public void setLastPlayChapterUrl(String lastPlayChapterUrl) {
        this.lastPlayChapterUrl = lastPlayChapterUrl;
    }

    public int getDefaultChapterNum() {
        return defaultChapterNum;
    }

    public void setDefaultChapterNum(int defaultChapterNum) {
        this.defaultChapterNum = defaultChapterNum;
    }

    public int getNewCount() {
        return newCount;
    }

    public void setNewCount(int newCount) {
        this.newCount = newCount;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    /**
     * Treats both null and "" as unset: with shortComment "" and name "Tales", this returns
     * "Tales".
     */
    public String getShortComment() {
        if(shortComment == null || shortComment.length() == 0) {
            return name;
        }
        return shortComment;
    }

    public void setShortComment(String shortComment) {
        this.shortComment = shortComment;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getDealType() {
        return dealType;
    }

    /**
     * getBookType calls equals on this value, so it must not be null.
     */
    public void setDealType(String dealType) {
        this.dealType = dealType;
    }

    public String getCurrentBroadcast() {
        return currentBroadcast;
    }

    public void setCurrentBroadcast(String currentBroadcast) {
        this.currentBroadcast = currentBroadcast;
    }
}
