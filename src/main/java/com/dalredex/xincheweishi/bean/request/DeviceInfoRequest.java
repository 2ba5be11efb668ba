/*
 * Request naming one device by deviceId; the constructor fixes the server URL through
 * setServerUrl, and deviceId stays null until setDeviceId is called.
 */
package com.dalredex.xincheweishi.bean.request;

import com.dalredex.xincheweishi.bean.request.base.MyRequest;

public class DeviceInfoRequest extends MyRequest {
    private String deviceId;

    public DeviceInfoRequest() {
        setServerUrl("http://api.tracker.example/device/property");
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

}
