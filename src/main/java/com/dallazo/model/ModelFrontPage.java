/*
 * Read-only front-page entry. Nothing here ties type to the field it needs, so consumers must
 * allow book, imageUrl or webUrl to be null.
 */
package com.dallazo.model;

import java.io.Serializable;

/**
 * Front-page item; type is AUDIOBOOK, RADIO, VIDEO, IMAGE, WEB, APP or AD.
 */
public class ModelFrontPage implements Serializable {
    private static final long serialVersionUID = 1L;

    private String type;
    private ModelBook book;
    private String imageUrl;//轮播图
    private String webUrl;

    public String getType() {
        return type;
    }

    public ModelBook getBook() {
        return book;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }
}
