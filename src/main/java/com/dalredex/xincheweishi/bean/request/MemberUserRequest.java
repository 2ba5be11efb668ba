/*
 * List request naming one device by deviceId; the constructor fixes the server URL, and deviceId
 * is null until setDeviceId is called.
 */
package com.dalredex.xincheweishi.bean.request;

import com.dalredex.xincheweishi.bean.request.base.MyRequestList;

public class MemberUserRequest extends MyRequestList {
    private String deviceId;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
    public MemberUserRequest(){
        setServerUrl("http://api.tracker.example/device/user/list");
    }

    public String getDeviceId() {
        return deviceId;
    }
}
