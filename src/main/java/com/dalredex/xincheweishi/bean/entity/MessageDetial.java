/*
 * Details of one message: scope id, device id and name, title, body, a long time and a position as
 * lat and lon doubles, all read-only.
 */
package com.dalredex.xincheweishi.bean.entity;

import java.io.Serializable;

public class MessageDetial implements Serializable {

    private String scopeId;
    private String deviceId;
    private String deviceName;
    private String title;
    private String body;
    /**
     * A long, unlike the formatted string that BindInfomation keeps for its fix time.
     */
    private long time;
    private double lat;
    private double lon;

    public String getScopeId() {
        return scopeId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public long getTime() {
        return time;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
