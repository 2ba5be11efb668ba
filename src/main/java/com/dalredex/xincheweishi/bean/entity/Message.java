/*
 * One message entry: message and device ids, device name and int type, body text, an int count, a
 * long time, an event string and a delete flag.
 */
package com.dalredex.xincheweishi.bean.entity;

import java.io.Serializable;

public class Message implements Serializable {

    private String messageId;
    private String deviceId;
    private String deviceName;
    private int deviceType;
    private String body;
    private int messageNum;
    private long time;
    private String event;
    /**
     * The only mutable field, through setDelete. Its getter is named getDelete rather than
     * isDelete, so look it up by that name.
     */
    private boolean delete;

    public String getMessageId() {
        return messageId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getBody() {
        return body;
    }

    public int getMessageNum() {
        return messageNum;
    }

    public long getTime() {
        return time;
    }

    public String getEvent() {
        return event;
    }

    public boolean getDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }
}
