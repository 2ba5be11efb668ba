/*
 * Pairs an AMap circle overlay with the rail data that decides how it is drawn: name, id, on/off
 * status and the device ids the rail covers. The overlay and id are fixed at creation, while name
 * and status can be updated in place.
 */
package com.dalredex.xincheweishi.common.weight;

import com.amap.api.maps.model.Circle;

public class MyMapCircle{
    private final Circle circle;
    private String scopeName;
    private final String scopeId;
    private String status;
    private String deviceids;

    public MyMapCircle(Circle circle, String scopeName, String scopeId, String status, String deviceids){
        this.circle = circle;
        this.scopeName = scopeName;
        this.scopeId = scopeId;
        this.status = status;
        this.deviceids = deviceids;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setScopeName(String scopeName) {
        this.scopeName = scopeName;
    }

    public Circle getCircle() {
        return circle;
    }

    public String getScopeName() {
        return scopeName;
    }

    public String getScopeId() {
        return scopeId;
    }

    /**
     * Does a substring test on the stored device-id text; a null value means the rail applies to
     * every device, so it returns true.
     */
    public boolean isContanDevice(String deviceId){
        if (deviceids!=null){
            return deviceids.contains(deviceId);
        }else{
            return true;
        }
    }
}
