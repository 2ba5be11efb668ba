/*
 * Request that unbinds a device for a mobile number. The constructor fixes the endpoint, and the
 * setters fill the device id and mobile.
 */
package com.dalredex.xincheweishi.bean.request;

import com.dalredex.xincheweishi.bean.request.base.MyRequest;

public class UnBindRequest extends MyRequest {
    private String deviceId;
    private String mobile;

    public UnBindRequest() {
        setServerUrl("http://api.tracker.example/device/unbind");
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
