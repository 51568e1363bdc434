/*
 * A mutable bean for one gift choice. It holds the icon resource, the label, the gold price, a
 * share text, a toast text and the event name that goes with sending it. Every field has a plain
 * getter and setter, and nothing is checked or derived here.
 */
package com.dallazo.model;

import java.io.Serializable;

/**
 * Gift sent to a radio host from the player's gift grid.
 */
public class ModelAtGift implements Serializable {
    private static final long serialVersionUID = 1L;

    private int resId;//图标
    private String text;//名称(金币)
    /**
     * A format template, not final text; callers must fill its %s placeholders before showing or
     * sharing it.
     */
    private String msg;//分享内容，%s为电台名和主播名
    private String msgToast;//提示，%s为主播名
    /**
     * Plain int with no range check here, so zero or negative prices pass through unchanged.
     */
    private int gold;//所需金币
    private String event;//BusinessUtil.eventType_Send*

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsgToast() {
        return msgToast;
    }

    public void setMsgToast(String msgToast) {
        this.msgToast = msgToast;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }
}
