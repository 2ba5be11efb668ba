/*
 * Request that sets an int status for an int alarm type on one device. The constructor fixes the
 * endpoint.
 */
package com.dalredex.xincheweishi.bean.request;

import com.dalredex.xincheweishi.bean.request.base.MyRequest;

public class SetAlarmRequest extends MyRequest {
    private int type;
    /**
     * Like type, this defaults to 0 when its setter is skipped.
     */
    private int status;
    private String deviceId;

    public SetAlarmRequest() {
        setServerUrl("http://api.tracker.example/alarm/set");
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
