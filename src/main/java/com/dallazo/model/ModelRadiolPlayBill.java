/*
 * Serializable holder for one entry of a radio play bill: ids, names, air time, DJ name and show
 * order. Every field is kept as a raw string, with no parsing or checks.
 */
package com.dallazo.model;

import java.io.Serializable;

public class ModelRadiolPlayBill implements Serializable {

    /**
     * A fixed version id keeps serialized copies readable as long as later field changes stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String vuid;
    private String vname;
    private String broadcastName;
    private String playTime;
    private String djName;
    /**
     * Kept as text, so ordering by it needs numeric parsing, since string order puts "10" before
     * "9".
     */
    private String showOrder;//节目播出顺序

    public String getShowOrder() {
        return showOrder;
    }

    public void setShowOrder(String showOrder) {
        this.showOrder = showOrder;
    }

    public String getBroadcastName() {
        return broadcastName;
    }

    public void setBroadcastName(String broadcastName) {
        this.broadcastName = broadcastName;
    }

    public String getPlayTime() {
        return playTime;
    }

    public void setPlayTime(String playTime) {
        this.playTime = playTime;
    }

    public String getDjName() {
        return djName;
    }

    public void setDjName(String djName) {
        this.djName = djName;
    }

    public String getVuid() {
        return vuid;
    }

    public void setVuid(String vuid) {
        this.vuid = vuid;
    }

    public String getVname() {
        return vname;
    }

    public void setVname(String vname) {
        this.vname = vname;
    }

}
