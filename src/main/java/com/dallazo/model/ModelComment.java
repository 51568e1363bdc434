/*
 * Comment as read from the server. All fields are read-only except topCount, whose setter lets the
 * shown count be updated locally after an up-vote.
 */
package com.dallazo.model;

import java.io.Serializable;

/**
 * A comment of a book or chapter.
 */
public class ModelComment implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private String subscriberName;
    private String content;
    private int topCount;//被顶次数

    public long getId() {
        return id;
    }

    public String getSubscriberName() {
        return subscriberName;
    }

    public String getContent() {
        return content;
    }

    public int getTopCount() {
        return topCount;
    }

    public void setTopCount(int topCount) {
        this.topCount = topCount;
    }
}
