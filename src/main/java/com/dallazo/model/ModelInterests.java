/*
 * Read-only interest entry identified by id, with its display name in interestingName.
 */
package com.dallazo.model;

import java.io.Serializable;

/**
 * One interest of a ModelInterestType.
 */
public class ModelInterests implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String interestingName;

    public int getId() {
        return id;
    }

    public String getInterestingName() {
        return interestingName;
    }
}
