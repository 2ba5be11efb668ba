/*
 * Holds an API key and secret, a notify string and a user client id. Each is readable only through
 * its getter, with no setters to change it after the object is built.
 */
package com.dalredex.xincheweishi.bean.entity;

import java.io.Serializable;

public class LoginData implements Serializable {

    private String apiKey;
    private String apiSecret;
    private String notify;
    private String userClientId;

    public String getApiKey() {
        return apiKey;
    }

    public String getApiSecret() {
        return apiSecret;
    }

    public String getNotify() {
        return notify;
    }

    public String getUserClientId() {
        return userClientId;
    }
}
