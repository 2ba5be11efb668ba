/*
 * Ties a device's map state (position, angle, type, status, id, name, topic, selection) to a pair
 * of AMap markers, a car marker and a bubble marker. setPosition moves both markers along with the
 * stored position and setAngle rotates the car marker, so the map follows the fields only when
 * these two setters are used; the other setters change fields alone. The marker getters and remove
 * lock on this instance, while the setters do not.
 */
package com.dalredex.xincheweishi.bean.entity;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.io.Serializable;

/**
 * 地图覆盖物实体
 */
public class MyMarker implements Serializable {
    /**
     * The id and both markers are final, so the marker pair is fixed for the object's lifetime and
     * updates act on those markers rather than replacing them.
     */
    private final Integer id;

    private final Marker carMarker;

    private final Marker bubbleMarker;

    private LatLng position;

    private String deviceId;

    private String deviceName;

    private float angle;

    private int deviceType;

    private int status;

    private String realTopic;

    private boolean isSelect = false;


    public MyMarker(Integer id, Marker carMarker, Marker bubbleMarker,
                    LatLng position, int deviceType, int status,
                    String deviceId, String deviceName, int angle, String realTopic) {
        this.id = id;
        this.carMarker = carMarker;
        this.bubbleMarker = bubbleMarker;
        this.deviceType = deviceType;
        this.status = status;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.angle = angle;
        this.realTopic = realTopic;
        this.position = position;
    }

    public Integer getId() {
        return id;
    }

    public synchronized Marker getCarMarker() {
        return carMarker;
    }

    public synchronized Marker getBubbleMarker() {
        return bubbleMarker;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public LatLng getPosition() {

        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        // Each marker is null-checked, so an instance built without a car or bubble marker can
        // still track its position.
        if (carMarker != null) {
            carMarker.setPosition(position);
        }
        if (bubbleMarker != null) {
            bubbleMarker.setPosition(position);
        }
    }

    public void setRealTopic(String realTopic) {
        this.realTopic = realTopic;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
        // Only the car marker turns; the bubble marker is never rotated by this class.
        if (carMarker != null) {
            carMarker.setRotateAngle(angle);
        }
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getStatus() {
        return status;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public String getRealTopic() {
        return realTopic;
    }

    /**
     * Both markers must be non-null, since this calls remove on each without a check; the fields
     * still reference them afterwards.
     */
    public synchronized void remove() {
        carMarker.remove();
        bubbleMarker.remove();
    }
}
