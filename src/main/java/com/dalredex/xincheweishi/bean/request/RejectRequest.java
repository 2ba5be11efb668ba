/*
 * Request pairing a mobile number with a deviceId, both unchecked strings that stay null until
 * their setters run. The constructor fixes the server URL through the inherited setServerUrl.
 */
package com.dalredex.xincheweishi.bean.request;

import com.dalredex.xincheweishi.bean.request.base.MyRequest;

public class RejectRequest extends MyRequest {
    public RejectRequest(){
        setServerUrl("http://api.tracker.example/device/bind/reject");

    }

    private String mobile;
    private String deviceId;

    public String getMobile() {
        return mobile;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
