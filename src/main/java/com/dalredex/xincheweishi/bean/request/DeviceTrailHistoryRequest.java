/*
 * Trail request for a device between from and to. It extends MyRequestList rather than MyRequest
 * and uses the same endpoint as TrajectRequest.
 */
package com.dalredex.xincheweishi.bean.request;

import com.dalredex.xincheweishi.bean.request.base.MyRequestList;

public class DeviceTrailHistoryRequest extends MyRequestList {
    /**
     * Stays false until setSegment is called.
     */
    private boolean segment;
    private String deviceId;
    private String from;
    private String to;

    public DeviceTrailHistoryRequest() {
        setServerUrl("http://api.tracker.example/device/trail");
    }

    public void setSegment(boolean segment) {
        this.segment = segment;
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
