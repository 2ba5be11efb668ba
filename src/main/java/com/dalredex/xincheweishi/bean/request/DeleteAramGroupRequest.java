/*
 * Request naming one device by deviceId; the constructor fixes the server URL through
 * setServerUrl, and deviceId stays null until setDeviceId runs.
 */
package com.dalredex.xincheweishi.bean.request;

import com.dalredex.xincheweishi.bean.request.base.MyRequest;

public class DeleteAramGroupRequest extends MyRequest {
    public DeleteAramGroupRequest() {
        setServerUrl("http://api.tracker.example/message/clear");
    }

    private String deviceId;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
