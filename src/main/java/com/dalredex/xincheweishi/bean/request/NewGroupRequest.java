/*
 * Request carrying a name and a userClientId, both plain strings set and read through accessors.
 * The constructor fixes the server URL via setServerUrl, and neither field is checked for null or
 * empty values.
 */
package com.dalredex.xincheweishi.bean.request;

import com.dalredex.xincheweishi.bean.request.base.MyRequest;

public class NewGroupRequest extends MyRequest {
    public NewGroupRequest() {
        setServerUrl("http://api.tracker.example/group/add");
    }

    private String name;
    private String userClientId;

    public void setName(String name) {
        this.name = name;
    }

    public void setUserClientId(String userClientId) {
        this.userClientId = userClientId;
    }

    public String getName() {
        return name;
    }

    public String getUserClientId() {
        return userClientId;
    }
}
