/*
 * Carries one pushed event: an event string plus a device id, name and type, a mobile number, a
 * group id and a message.
 */
package com.dalredex.xincheweishi.bean.entity;

import java.io.Serializable;

public class MQTTEvent implements Serializable {

    private String event;
    private String deviceId;
    private String deviceName;
    /**
     * deviceType is a String here, while BindInfomation and DeviceInfo hold it as an int, so
     * comparing them needs a conversion.
     */
    private String deviceType;
    private String mobile;
    private String groupId;
    private String message;

    public String getEvent() {
        return event;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getMobile() {
        return mobile;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getMessage() {
        return message;
    }
}
