/*
 * Serializable class with no fields or methods; only its version id is declared.
 */
package com.dallazo.model;

import java.io.Serializable;

/**
 * Item of the "my task" list.
 */
public class ModelMyLoveJob implements Serializable {
    private static final long serialVersionUID = 1L;
}
