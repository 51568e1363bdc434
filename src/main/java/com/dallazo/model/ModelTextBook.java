/*
 * Subclass of ModelBook that adds no members, only its own serialVersionUID.
 */
package com.dallazo.model;

/**
 * Text book of the text search ("books"): name, author and coverImage, shown like a book.
 */
public class ModelTextBook extends ModelBook {
    private static final long serialVersionUID = 1L;
}
