/*
 * Hot search keyword with its search count. The joke module reuses keyword plus type, where type
 * picks the category by the listed numbers.
 */
package com.dallazo.model;

import java.io.Serializable;

/**
 * Hot search keyword ("keyword" list of getHotKeyword, DatabaseHotKeyword). The joke module uses
 * keyword and type for its fixed list.
 */
public class SearchHotKeyword implements Serializable {
    private static final long serialVersionUID = 1L;

    private String keyword;
    private int searchCount;//搜索次数
    /**
     * Zero unless set; only the joke module's fixed list gives it a value.
     */
    private int type;//笑话模块: 8 游戏, 9 铃声, 10 应用

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getSearchCount() {
        return searchCount;
    }

    public void setSearchCount(int searchCount) {
        this.searchCount = searchCount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
