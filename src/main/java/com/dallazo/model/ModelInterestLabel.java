/*
 * A flattened interest row stored locally: each row repeats its category (interestTypeId,
 * interestTypeName) next to one interest (interestId, interestName). It also records whether the
 * user picked that interest.
 */
package com.dallazo.model;

import java.io.Serializable;

/**
 * Interest label kept in DatabaseInterestLabel; selected is 1 when chosen.
 */
public class ModelInterestLabel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Category columns are repeated on every row, so grouping by category means comparing this id.
     */
    private int interestTypeId;
    private String interestTypeName;
    private int interestId;
    private String interestName;
    /**
     * An int flag rather than a boolean, likely to suit database storage; 1 means chosen, and any
     * other value is treated as not chosen by callers.
     */
    private int selected;

    public int getInterestTypeId() {
        return interestTypeId;
    }

    public void setInterestTypeId(int interestTypeId) {
        this.interestTypeId = interestTypeId;
    }

    public String getInterestTypeName() {
        return interestTypeName;
    }

    public void setInterestTypeName(String interestTypeName) {
        this.interestTypeName = interestTypeName;
    }

    public int getInterestId() {
        return interestId;
    }

    public void setInterestId(int interestId) {
        this.interestId = interestId;
    }

    public String getInterestName() {
        return interestName;
    }

    public void setInterestName(String interestName) {
        this.interestName = interestName;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
