/*
 * Carries a device id with its online state reduced to an int flag.
 */
package com.dalredex.xincheweishi.bean.entity;

import java.io.Serializable;

public class DeviceStatusEvent implements Serializable {

    private String deviceId;
    private int status;

    public DeviceStatusEvent(String deviceId, String status) {
        this.deviceId = deviceId;
        // Only the exact, case-sensitive "onLine" gives 1; "online", null or any other value gives
        // 0, and a null status throws nothing because equals is called on the literal.
        this.status = "onLine".equals(status)?1:0;
    }

    public int getStatus() {
        return status;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
