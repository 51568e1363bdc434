/*
 * Carries one recommended app's text fields. Every value, counts and ratings included, is a String
 * with no setter, so instances get their values only through deserialization or reflection.
 */
package com.belradex.recommendapp;

import java.io.Serializable;

/**
 * 推荐应用 ("appInfo")
 */
public class ModelApp implements Serializable {
    /**
     * Kept fixed so serialized instances stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String nickName;//APK文件名
    private String packageName;
    private String description;
    private String iconImage;
    private String downloadUrl;
    private String downloadCount;//"0"的不显示
    private String rating;//"1" 应用, "2" 游戏

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDescription() {
        return description;
    }

    public String getIconImage() {
        return iconImage;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getDownloadCount() {
        return downloadCount;
    }

    public String getRating() {
        return rating;
    }
}
