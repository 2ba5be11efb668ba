/*
 * Request naming one group by groupId; the constructor fixes the server URL via setServerUrl, and
 * groupId stays null until its setter runs.
 */
package com.dalredex.xincheweishi.bean.request;

import com.dalredex.xincheweishi.bean.request.base.MyRequest;

public class DeleteGroupRequest extends MyRequest {
    public DeleteGroupRequest() {
        setServerUrl("http://api.tracker.example/group/del");
    }

    private String groupId;

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }
}
