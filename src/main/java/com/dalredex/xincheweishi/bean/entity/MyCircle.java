/*
 * A circle given by a center point and a radius, both fixed at construction with no setters.
 */
package com.dalredex.xincheweishi.bean.entity;

import java.io.Serializable;

public class MyCircle implements Serializable {

    private CenterBean center;
    private double radius;

    public MyCircle(CenterBean center, double radius) {
        this.center = center;
        this.radius = radius;
    }

    public CenterBean getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    /**
     * The constructor takes longitude first, then latitude, so swapping them misplaces the center.
     * It is a separate type from MyCircleRail.CenterBean, and the two are not interchangeable.
     */
    public static class CenterBean implements Serializable {

        private double lon;
        private double lat;

        public CenterBean(double lon, double lat) {
            this.lon = lon;
            this.lat = lat;
        }

        public double getLon() {
            return lon;
        }

        public double getLat() {
            return lat;
        }
    }
}
