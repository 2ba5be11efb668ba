/*
 * Immutable Serializable snapshot of one device reading: latitude, longitude, speed, a topic
 * string and an angle, all fixed by the constructor and exposed only through getters.
 */
package com.dalredex.xincheweishi.bean.entity;

import java.io.Serializable;

public class DeviceEvent implements Serializable {

    /**
     * Latitude, longitude and speed are boxed Doubles and may be null, so unboxing them in callers
     * would throw; the angle is a primitive float and cannot be null.
     */
    private final Double mLatitude;

    private final Double mLongitude;

    private final String mTopic;

    private final Double mSpeed;

    private final float mAngle;

    public DeviceEvent(Double mLatitude, Double mLongitude, String mTopic, Double mSpeed, float mAngle) {
        this.mLatitude = mLatitude;
        this.mLongitude = mLongitude;
        this.mTopic = mTopic;
        this.mSpeed = mSpeed;
        this.mAngle = mAngle;
    }

    public Double getLatitude() {
        return mLatitude;
    }

    public Double getLongitude() {
        return mLongitude;
    }

    public String getTopic() {
        return mTopic;
    }

    public Double getSpeed() {
        return mSpeed;
    }

    public float getAngle() {
        return mAngle;
    }
}
