/*
 * Alarm is a KJFrame database entity bound to the "alarm" table, keyed by deviceId through @Id and
 * carrying an int messageNum. The two-argument constructor fills both fields at once, while the
 * empty constructor plus the setters suit code that builds an instance field by field.
 */
package com.dalredex.xincheweishi.bean.entity;

import java.io.Serializable;

import org.kymjs.kjframe.database.annotate.Id;
import org.kymjs.kjframe.database.annotate.Table;

@Table(name = "alarm")
public class Alarm implements Serializable {

    @Id
    private String deviceId;
    private int messageNum;

    public Alarm(String deviceId, int messageNum) {
        this.deviceId = deviceId;
        this.messageNum = messageNum;
    }

    public Alarm() {
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getMessageNum() {
        return messageNum;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setMessageNum(int messageNum) {
        this.messageNum = messageNum;
    }

    @Override
    public String toString() {
        return "Alarm{" +
                "deviceId='" + deviceId + '\'' +
                ", messageNum=" + messageNum +
                '}';
    }
}
