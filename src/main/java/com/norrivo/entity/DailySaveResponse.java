/*
 * Carries the result of saving one daily record; only uuid can be read back, as success has a
 * setter but no getter.
 */
package com.norrivo.entity;

/**
 * What a saved daily record returns: the new record's uuid (only when it was added, not updated)
 * and the success flag.
 */
public class DailySaveResponse {
    private String uuid;
    private boolean success;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
