/*
 * A recursive channel tree node: each channel can hold child ModelChannel objects in channel,
 * which has no setter and stays null when the server sends none. The front-page entries are kept
 * separately in frontPageList, which is filled in after loading rather than parsed with the node.
 */
package com.dallazo.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Channel tree node from getChannels; sub channels are under "channel". frontPageList is filled
 * locally from getFrontPage.
 */
public class ModelChannel implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private int bookCount;
    private String description;
    private String channelImage;
    /**
     * May be null for leaf channels, so walk the tree with a null check.
     */
    private List<ModelChannel> channel;//子频道
    /**
     * Starts as an empty list and has no setter; getFrontPageList returns this same list, so
     * callers add items to it directly.
     */
    private List<ModelFrontPage> frontPageList = new ArrayList<>();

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

    public int getBookCount() {
        return bookCount;
    }

    public void setBookCount(int bookCount) {
        this.bookCount = bookCount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getChannelImage() {
        return channelImage;
    }

    public void setChannelImage(String channelImage) {
        this.channelImage = channelImage;
    }

    public List<ModelChannel> getChannel() {
        return channel;
    }

    public List<ModelFrontPage> getFrontPageList() {
        return frontPageList;
    }
}
