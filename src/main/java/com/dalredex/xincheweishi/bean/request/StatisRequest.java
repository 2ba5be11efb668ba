/*
 * Request carrying deviceId, unit and which, three unchecked strings that stay null until set. The
 * constructor fixes the server URL through setServerUrl. Nothing here restricts the values of unit
 * or which, so any accepted set of values must come from the caller.
 */
package com.dalredex.xincheweishi.bean.request;

import com.dalredex.xincheweishi.bean.request.base.MyRequest;

public class StatisRequest extends MyRequest {
    private String deviceId;
    private String unit;
    private String which;

    public StatisRequest() {
        setServerUrl("http://api.tracker.example/device/analysis");
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setWhich(String which) {
        this.which = which;
    }

    public String getUnit() {
        return unit;
    }

    public String getWhich() {
        return which;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
