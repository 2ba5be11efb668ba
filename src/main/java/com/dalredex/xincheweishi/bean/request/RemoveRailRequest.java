/*
 * Request naming one scope by scopeId; the constructor fixes the server URL via setServerUrl, and
 * scopeId stays null until its setter runs.
 */
package com.dalredex.xincheweishi.bean.request;

import com.dalredex.xincheweishi.bean.request.base.MyRequest;

public class RemoveRailRequest extends MyRequest {

    private String scopeId;

    public RemoveRailRequest() {
        setServerUrl("http://api.tracker.example/scope/remove");
    }

    public void setScopeId(String scopeId) {
        this.scopeId = scopeId;
    }

    public String getScopeId() {
        return scopeId;
    }
}
