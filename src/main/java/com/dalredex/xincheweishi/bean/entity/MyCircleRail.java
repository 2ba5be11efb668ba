/*
 * Describes a rail area: a shape string, a location string, a center, a list of vertexes and a
 * MyCircle scope. All are set once by the constructor, and the class only stores them without
 * choosing between them.
 */
package com.dalredex.xincheweishi.bean.entity;

import java.io.Serializable;
import java.util.List;

public class MyCircleRail implements Serializable {

    private String shape;
    private String location;
    private CenterBean center;
    private List<VertexesBean> vertexes;
    private MyCircle scope;

    public MyCircleRail(String shape, String location, CenterBean center, List<VertexesBean> vertexes, MyCircle scope) {
        this.shape = shape;
        this.location = location;
        this.center = center;
        // The caller's list itself is stored, not a copy, so later changes to that list show
        // through getVertexes.
        this.vertexes = vertexes;
        this.scope = scope;
    }

    public String getShape() {
        return shape;
    }

    public String getLocation() {
        return location;
    }

    public List<VertexesBean> getVertexes() {
        return vertexes;
    }

    public MyCircle getScope() {
        return scope;
    }

    /**
     * The constructor order is lon, then lat, as in VertexesBean and MyCircle.CenterBean.
     */
    public static class CenterBean implements Serializable {

        private double lon;
        private double lat;

        public CenterBean(double lon, double lat) {
            this.lon = lon;
            this.lat = lat;
        }
    }

    /**
     * One corner point of the area, built with longitude first.
     */
    public static class VertexesBean implements Serializable {

        private double lon;
        private double lat;

        public VertexesBean(double lon, double lat) {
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
