/*
 * Holds only the status code. It stays 0 until setStatus is called, and 0 reads as success.
 */
package com.garvinia.net_utils;

/**
 * The server's reply to an upload when only its outcome matters: {"status":0,...}; 0 means success.
 */
public class ResponseState {
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
