/*
 * Request that reads one alarm setting, chosen by an int type and a device id. The constructor
 * fixes the endpoint.
 */
package com.dalredex.xincheweishi.bean.request;

import com.dalredex.xincheweishi.bean.request.base.MyRequest;

public class GETAlarmSettingInfoRequest extends MyRequest {
    /**
     * Defaults to 0 if setType is never called.
     */
    private int type;
    private String deviceId;

    public GETAlarmSettingInfoRequest() {
        setServerUrl("http://api.tracker.example/alarm/get");
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
