/*
 * Holds a track: a list of strings, stay points each with a position and a duration, and the
 * trip's top speed, mileage and duration, all read-only.
 */
package com.dalredex.xincheweishi.bean.entity;

import java.io.Serializable;
import java.util.List;

public class Traject implements Serializable {

    /**
     * Plain strings rather than typed points, so any structure inside them is left to the reader
     * to parse.
     */
    private List<String> list;
    private List<StayBean> stay;
    private double topSpeed;
    private double mileage;
    private long duration;

    public List<String> getList() {
        return list;
    }

    public List<StayBean> getStay() {
        return stay;
    }

    public double getTopSpeed() {
        return topSpeed;
    }

    public double getMileage() {
        return mileage;
    }

    public long getDuration() {
        return duration;
    }

    public static class StayBean implements Serializable {

        private double lat;
        private double lon;
        private long duration;

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }

        public long getDuration() {
            return duration;
        }
    }
}
