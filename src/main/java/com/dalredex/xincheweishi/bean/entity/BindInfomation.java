/*
 * Describes one bound device: its identity, type and status, last position, speed and fix time,
 * plus two flags. Position arrives as text through setLat and setLon and is parsed to doubles. The
 * no-argument setDingWeiTime refreshes the fix time alongside them.
 */
package com.dalredex.xincheweishi.bean.entity;

import com.jalrator.lib.util.DateUtils;

import java.io.Serializable;
import java.math.BigDecimal;

public class BindInfomation implements Serializable {

    private String deviceId;
    private String deviceName;
    private int deviceType;
    private int status;
    private double lat;
    private double lon;
    private BigDecimal deviceSpeed;
    private String dingWeiTime;
    private long oldmillstime;
    private String realTopic;
    /**
     * Plain flags with setters. No other field in the class reads or changes them.
     */
    private boolean expand;
    private boolean select2rail;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getStatus() {
        return status;
    }

    public double getLat() {
        return lat;
    }

    /**
     * Double.parseDouble throws NumberFormatException for non-numeric text and
     * NullPointerException for null, and the old value is kept. For example, "22.53" becomes
     * 22.53.
     */
    public void setLat(String lat) {
        this.lat = Double.parseDouble(lat);
    }

    public double getLon() {
        return lon;
    }

    /**
     * Same parsing rules as setLat: "113.94" becomes 113.94, and null or non-numeric text throws.
     */
    public void setLon(String lon) {
        this.lon = Double.parseDouble(lon);
    }

    public BigDecimal getDeviceSpeed() {
        return deviceSpeed;
    }

    public void setDeviceSpeed(BigDecimal deviceSpeed) {
        this.deviceSpeed = deviceSpeed;
    }

    public String getDingWeiTime() {
        return dingWeiTime;
    }

    /**
     * A live position has just arrived: the fix time becomes the phone's current time, in the
     * format the server sends.
     */
    public void setDingWeiTime() {
        this.dingWeiTime = DateUtils.currentTime(DateUtils.DEFAULT_DATETIME_FORMAT_SEC);
    }

    public long getOldmillstime() {
        return oldmillstime;
    }

    public String getRealTopic() {
        return realTopic;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public boolean isSelect2rail() {
        return select2rail;
    }

    public void setSelect2rail(boolean select2rail) {
        this.select2rail = select2rail;
    }
}
