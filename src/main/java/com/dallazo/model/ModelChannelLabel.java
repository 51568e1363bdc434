/*
 * Selectable filter label; screens flip tag to mark the one chosen label, and by the class note
 * the label with id 0 stands for all.
 */
package com.dallazo.model;

import java.io.Serializable;

/**
 * Filter label of a channel; id 0 is "全部". tag marks the selected label.
 */
public class ModelChannelLabel implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    /**
     * Plain flag with no exclusivity check here, so keeping only one label selected is up to the
     * caller.
     */
    private boolean tag;//是否选中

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

    public boolean isTag() {
        return tag;
    }

    public void setTag(boolean tag) {
        this.tag = tag;
    }
}
