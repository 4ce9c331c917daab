/*
 * Keeps the four header values together; every field has a getter and a setter, so one value, such
 * as the token, can be replaced without rebuilding the object.
 */
package com.norrivo.entity;

/**
 * The values sent as headers with every request: the login token and user uuid, the install
 * channel and the app version.
 */
public class SecurityHeader {
    /**
     * No field is checked, so a value never set is returned as null.
     */
    private String token;
    private String uuid;
    private String channel;
    private String appversion;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getAppversion() {
        return appversion;
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }
}
