/*
 * Named storage root offered as a download target.
 */
package com.dallazo.model;

import java.io.Serializable;

/**
 * A storage location to download to.
 */
public class ModelSdcard implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * Download paths are built under this directory, so it should name a folder, not a file.
     */
    private String path;//根目录

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
