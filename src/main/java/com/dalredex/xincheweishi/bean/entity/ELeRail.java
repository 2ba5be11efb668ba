package com.dalredex.xincheweishi.bean.entity;

import java.io.Serializable;

public class ELeRail implements Serializable {

    private String scopeId;
    private String scopeName;
    private MyCircleRail scope;
    private String status;
    private String deviceId;
    private Integer select;

    public String getScopeId() {
        return scopeId;
    }

    public String getScopeName() {
        return scopeName;
    }

    public MyCircleRail getScope() {
        return scope;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setSelect(int select) {
        this.select = select;
    }

    /**
     * Until setSelect is called, a rail is selected when it already applies to the device: a null
     * device list applies to every device, otherwise the list must contain the id (as in
     * MyMapCircle.isContanDevice).
     */
    public boolean isSelect(String deviceId) {
        if (select == null) {
            return this.deviceId == null || this.deviceId.contains(deviceId);
        }
        return select == 1;
    }
}
