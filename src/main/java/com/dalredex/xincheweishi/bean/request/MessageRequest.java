/*
 * List request for messages filtered by an int type and a device id. It extends MyRequestList and
 * fixes its endpoint in the constructor.
 */
package com.dalredex.xincheweishi.bean.request;

import com.dalredex.xincheweishi.bean.request.base.MyRequestList;

public class MessageRequest extends MyRequestList {
    private int type;
    private String deviceId;

    public MessageRequest() {
        setServerUrl("http://api.tracker.example/message/list");
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
