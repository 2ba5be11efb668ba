/*
 * Request that invites a mobile number to a device, sending the device's id, name and type with
 * it. The endpoint is fixed in the constructor.
 */
package com.dalredex.xincheweishi.bean.request;

import com.dalredex.xincheweishi.bean.request.base.MyRequest;

public class InvitationRequest extends MyRequest {
    private String mobile;
    private String deviceId;
    private String deviceName;
    /**
     * A String, as in BindDeviceRequest, not the int used by UpdateDiviceRequest.
     */
    private String deviceType;

    public InvitationRequest() {
        setServerUrl("http://api.tracker.example/sms/invite");
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
