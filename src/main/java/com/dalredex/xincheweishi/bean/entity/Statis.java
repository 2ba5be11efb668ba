/*
 * Serializable holder for one statistics record: duration, a from and to pair, topSpeed, count and
 * mileage, plus an optional list of further Statis records, so a result can nest entries of the
 * same shape. Every field is a plain value set and read through accessors without checks.
 */
package com.dalredex.xincheweishi.bean.entity;

import java.io.Serializable;
import java.util.List;

public class Statis implements Serializable {

    private long duration;
    private long from;
    private long to;
    private double topSpeed;
    private int count;
    private double mileage;
    /**
     * Null until setList is called; the list is stored and returned by reference.
     */
    private List<Statis> list;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public double getTopSpeed() {
        return topSpeed;
    }

    public void setFrom(long from) {
        this.from = from;
    }

    public void setTo(long to) {
        this.to = to;
    }

    public long getFrom() {
        return from;
    }

    public long getTo() {
        return to;
    }

    public void setTopSpeed(double topSpeed) {
        this.topSpeed = topSpeed;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public double getMileage() {
        return mileage;
    }

    public void setMileage(double mileage) {
        this.mileage = mileage;
    }


    public List<Statis> getList() {
        return list;
    }

    public void setList(List<Statis> list) {
        this.list = list;
    }
}
