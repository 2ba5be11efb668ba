/*
 * Pairs an int alarm type with a device id. The one-argument constructor leaves deviceId null, so
 * readers must allow for a missing device.
 */
package com.dalredex.xincheweishi.bean.entity;

import java.io.Serializable;

public class AlarmEvent implements Serializable {

    private String deviceId;
    private int type;

    public AlarmEvent(int type) {
        this.type = type;
    }

    public AlarmEvent(String deviceId, int type) {
        this.deviceId = deviceId;
        this.type = type;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getType() {
        return type;
    }
}
