/*
 * Holds only the share description; with no setter it stays as received.
 */
package com.norrivo.entity;

/**
 * The share text of a test result.
 */
public class EvaluteWord {
    private String description;

    public String getDescription() {
        return description;
    }
}
