/*
 * Ranking entry for a listed user or the current user.
 */
package com.dallazo.model;

import java.io.Serializable;

/**
 * A person of the coin ranking ("top") or the user ("me").
 */
public class ModelMyLovePopPerson implements Serializable {
    private static final long serialVersionUID = 1L;

    private String nickName;
    private String level;
    /**
     * Held as a string, not a number, so sorting or arithmetic needs parsing first.
     */
    private String integration;//金币
    /**
     * The rank position as text; only integration can be changed after loading.
     */
    private String mySeq;//排名

    public String getNickName() {
        return nickName;
    }

    public String getLevel() {
        return level;
    }

    public String getIntegration() {
        return integration;
    }

    public void setIntegration(String integration) {
        this.integration = integration;
    }

    public String getMySeq() {
        return mySeq;
    }
}
