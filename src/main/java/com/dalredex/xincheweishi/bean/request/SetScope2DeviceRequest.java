/*
 * Request linking a deviceId with a scopeId. Both are plain strings with no checks, null until
 * their setters run, and the constructor fixes the server URL through the inherited setServerUrl.
 */
package com.dalredex.xincheweishi.bean.request;

import com.dalredex.xincheweishi.bean.request.base.MyRequest;

public class SetScope2DeviceRequest extends MyRequest {
    private String deviceId;
    private String scopeId;

    public SetScope2DeviceRequest() {
        setServerUrl("http://api.tracker.example/device/setScope");
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setScopeId(String scopeId) {
        this.scopeId = scopeId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getScopeId() {
        return scopeId;
    }
}
