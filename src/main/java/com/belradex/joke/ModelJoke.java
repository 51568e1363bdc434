/*
 * Serializable holder for one joke: its text plus two time values kept as strings, with plain
 * getters and setters and no validation.
 */
package com.belradex.joke;

import java.io.Serializable;

/**
 * 笑话实体类
 */
public class ModelJoke implements Serializable {
    /**
     * A fixed serial version keeps serialized instances readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    // 文本
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Stored exactly as given, with no parsing or format check.
     */
    private String behot_time;

    public String getBehot_time() {
        return behot_time;
    }

    public void setBehot_time(String behot_time) {
        this.behot_time = behot_time;
    }

    private String create_time;

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
