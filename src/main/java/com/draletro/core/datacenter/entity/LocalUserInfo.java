package com.draletro.core.datacenter.entity;

/**
 * A user saved on the device: name and login token.
 */
public class LocalUserInfo {

    /**
     * Both fields stay null until their setters run, and nothing here checks or trims them.
     */
    private String name;
    private String token;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
