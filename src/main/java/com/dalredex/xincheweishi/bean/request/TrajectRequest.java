/*
 * Request for a device's trail between from and to. It extends plain MyRequest but shares its
 * endpoint with DeviceTrailHistoryRequest, which adds a segment flag.
 */
package com.dalredex.xincheweishi.bean.request;

import com.dalredex.xincheweishi.bean.request.base.MyRequest;

public class TrajectRequest extends MyRequest {
    private String deviceId;
    private String from;
    private String to;

    public TrajectRequest() {
        setServerUrl("http://api.tracker.example/device/trail");
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }
}
