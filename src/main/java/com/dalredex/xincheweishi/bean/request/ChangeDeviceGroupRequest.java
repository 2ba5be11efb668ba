/*
 * Request that moves a device to a group. The constructor fixes the endpoint, and the caller sets
 * the device id and the target group id.
 */
package com.dalredex.xincheweishi.bean.request;

import com.dalredex.xincheweishi.bean.request.base.MyRequest;

public class ChangeDeviceGroupRequest extends MyRequest {
    private String deviceId;
    private String groupId;

    public ChangeDeviceGroupRequest() {
        setServerUrl("http://api.tracker.example/device/group");
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
