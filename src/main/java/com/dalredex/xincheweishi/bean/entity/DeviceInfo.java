/*
 * Carries a device id, a numeric device type and a role string, each exposed only through a
 * getter.
 */
package com.dalredex.xincheweishi.bean.entity;

import java.io.Serializable;

public class DeviceInfo implements Serializable {

    private String deviceId;
    private int deviceType;
    private String role;

    public String getDeviceId() {
        return deviceId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getRole() {
        return role;
    }
}
