/*
 * Request that updates a device's name and type, with the endpoint fixed in the constructor.
 */
package com.dalredex.xincheweishi.bean.request;

import com.dalredex.xincheweishi.bean.request.base.MyRequest;

public class UpdateDiviceRequest extends MyRequest {
    private String deviceId;
    private String deviceName;
    /**
     * An int here, unlike the String deviceType in BindDeviceRequest, and it stays 0 when it is
     * never set.
     */
    private int deviceType;

    public UpdateDiviceRequest() {
        setServerUrl("http://api.tracker.example/device/update");
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }
}
