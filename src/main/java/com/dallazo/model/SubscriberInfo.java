/*
 * Mutable profile of the logged-in user. It holds the id and token used for requests, the nickname
 * and avatar URL, the login platform and a user property string. Every field has a plain getter
 * and setter, so whoever restores or updates the session writes them one by one.
 */
package com.dallazo.model;

import java.io.Serializable;

/**
 * The logged-in user; platform is the login type.
 */
public class SubscriberInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Kept as a string, so compare ids with equals, not ==.
     */
    private String uid;
    /**
     * Session credential; a null or stale value means the user must log in again.
     */
    private String token;
    private String name;//昵称
    private String imageUrl;//头像
    private String platform;
    private String userProperty;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getUserProperty() {
        return userProperty;
    }

    public void setUserProperty(String userProperty) {
        this.userProperty = userProperty;
    }
}
