/*
 * A single stored search keyword with no extra data such as time or count.
 */
package com.dallazo.model;

import java.io.Serializable;

/**
 * A search keyword kept in DatabaseSearchHistory.
 */
public class SearchHistory implements Serializable {
    private static final long serialVersionUID = 1L;

    private String keyword;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
