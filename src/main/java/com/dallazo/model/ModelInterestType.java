/*
 * Interest category holding its own list of ModelInterests; the list is null until set or
 * deserialized.
 */
package com.dallazo.model;

import java.io.Serializable;
import java.util.List;

/**
 * Interest category of interest/getDefaultInterests.
 */
public class ModelInterestType implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    /**
     * Null when the category arrives without interests, so iterate only after a null check.
     */
    private List<ModelInterests> interests;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ModelInterests> getInterests() {
        return interests;
    }

    public void setInterests(List<ModelInterests> interests) {
        this.interests = interests;
    }
}
