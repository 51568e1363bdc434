/*
 * Declares an empty model class with no fields or methods.
 */
package com.dallazo.model;

public class ModelGetLatestApp {
}
