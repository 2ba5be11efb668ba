/*
 * List request naming one device by deviceId; the constructor fixes the server URL via
 * setServerUrl, and deviceId stays null until its setter runs.
 */
package com.dalredex.xincheweishi.bean.request;

import com.dalredex.xincheweishi.bean.request.base.MyRequestList;

public class GetRailListRequest extends MyRequestList {

    private String deviceId;

    public GetRailListRequest() {
        setServerUrl("http://api.tracker.example/scope/list");
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
