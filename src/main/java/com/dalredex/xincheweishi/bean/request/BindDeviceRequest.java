/*
 * Request that binds a device by id, name, type, group id and mobile, set one by one after the
 * constructor fixes the endpoint. Fields that are never set stay null.
 */
package com.dalredex.xincheweishi.bean.request;

import com.dalredex.xincheweishi.bean.request.base.MyRequest;

public class BindDeviceRequest extends MyRequest {
    private String deviceId;
    private String deviceName;
    /**
     * A String here, while UpdateDiviceRequest takes an int, so callers convert before setting.
     */
    private String deviceType;
    private String groupId;
    private String mobile;

    public BindDeviceRequest() {
        setServerUrl("http://api.tracker.example/device/bind");
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
