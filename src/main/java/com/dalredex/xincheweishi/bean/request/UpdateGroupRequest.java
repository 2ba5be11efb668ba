/*
 * Request that renames a group, identified by its group id, with the endpoint fixed in the
 * constructor. Fields that are never set stay null.
 */
package com.dalredex.xincheweishi.bean.request;

import com.dalredex.xincheweishi.bean.request.base.MyRequest;

public class UpdateGroupRequest extends MyRequest {
    private String name;
    private String groupId;

    public UpdateGroupRequest() {
        setServerUrl("http://api.tracker.example/group/update");
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
