/*
 * Summarises one trip: start and end points, each with lat, lon and a long time, plus mileage, a
 * long duration and two address strings. Only the addresses have setters, so they can be filled in
 * after the rest of the trip is built.
 */
package com.dalredex.xincheweishi.bean.entity;

import java.io.Serializable;

public class TrailHistory implements Serializable {

    private FromBean from;
    private ToBean to;
    private double mileage;
    private long duration;
    private String starAddress;
    private String endAddress;

    public FromBean getFrom() {
        return from;
    }

    public ToBean getTo() {
        return to;
    }

    public double getMileage() {
        return mileage;
    }

    public long getDuration() {
        return duration;
    }

    public String getStarAddress() {
        return starAddress;
    }

    public void setStarAddress(String starAddress) {
        this.starAddress = starAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    /**
     * Serves as the start point and also, through ToBean which adds nothing, as the end point.
     */
    public static class FromBean implements Serializable {

        private double lat;
        private double lon;
        private long time;

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }

        public long getTime() {
            return time;
        }
    }

    /** The trip's end point, of the same shape as its start. */
    public static class ToBean extends FromBean {
    }
}
