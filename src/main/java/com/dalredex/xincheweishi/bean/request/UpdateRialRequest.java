/*
 * Request carrying scopeName, scopeId and status, all unchecked strings that stay null until set,
 * with the server URL fixed at construction via setServerUrl.
 */
package com.dalredex.xincheweishi.bean.request;

import com.dalredex.xincheweishi.bean.request.base.MyRequest;

public class UpdateRialRequest extends MyRequest {

    public UpdateRialRequest() {
        setServerUrl("http://api.tracker.example/scope/update");
    }

    private String scopeName;
    private String scopeId;
    /**
     * status is held as a String rather than a number, so whatever values it takes are left to the
     * caller.
     */
    private String status;

    public void setScopeId(String scopeId) {
        this.scopeId = scopeId;
    }

    public void setScopeName(String scopeName) {
        this.scopeName = scopeName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getScopeId() {
        return scopeId;
    }

    public String getScopeName() {
        return scopeName;
    }

    public String getStatus() {
        return status;
    }
}
