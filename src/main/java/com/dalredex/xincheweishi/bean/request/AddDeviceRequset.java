/*
 * Request that adds devices to a scope, with its endpoint fixed in the constructor through
 * setServerUrl.
 */
package com.dalredex.xincheweishi.bean.request;

import com.dalredex.xincheweishi.bean.request.base.MyRequest;

public class AddDeviceRequset extends MyRequest {
    private String scopeId;
    /**
     * A single String despite the plural name, so the caller decides how several ids are written
     * into it.
     */
    private String deviceIds;

    public AddDeviceRequset() {
        setServerUrl("http://api.tracker.example/scope/addDevice");
    }

    public void setScopeId(String scopeId) {
        this.scopeId = scopeId;
    }

    public void setDeviceIds(String deviceIds) {
        this.deviceIds = deviceIds;
    }
}
