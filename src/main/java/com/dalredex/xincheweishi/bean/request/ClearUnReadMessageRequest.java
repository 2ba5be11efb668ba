/*
 * Request naming one device by deviceId; constructing it sets a fixed server URL through
 * setServerUrl, and deviceId stays null until setDeviceId is called.
 */
package com.dalredex.xincheweishi.bean.request;

import com.dalredex.xincheweishi.bean.request.base.MyRequest;

public class ClearUnReadMessageRequest extends MyRequest {
    public ClearUnReadMessageRequest() {
        setServerUrl("http://api.tracker.example/message/read");
    }

    private String deviceId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
