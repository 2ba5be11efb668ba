/*
 * Pairs an AMap polygon overlay with its rail's name, id, on/off status and covered device ids.
 * MyMapView keeps these in a list and reads them when it recolours rails for one device; the
 * overlay and id cannot change after construction.
 */
package com.dalredex.xincheweishi.common.weight;

import com.amap.api.maps.model.Polygon;

public class MyMapPolygon {
    private final Polygon polygon;
    private String scopeName;
    private final String scopeId;
    private String status;
    private String deviceids;

    public MyMapPolygon(Polygon polygon, String scopeName, String scopeId, String status, String deviceids){
        this.polygon = polygon;
        this.scopeName = scopeName;
        this.scopeId = scopeId;
        this.status = status;
        this.deviceids = deviceids;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    public void setScopeName(String scopeName) {
        this.scopeName = scopeName;
    }

    public Polygon getPolygon() {
        return polygon;
    }

    public String getScopeName() {
        return scopeName;
    }

    public String getScopeId() {
        return scopeId;
    }
    /**
     * Substring match on the stored id text; with no id text stored, the rail counts as covering
     * any device.
     */
    public boolean isContanDevice(String deviceId){
        if (deviceids!=null){
            return deviceids.contains(deviceId);
        }else{
            return true;
        }
    }
}
