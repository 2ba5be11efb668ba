package com.dalredex.xincheweishi.common.utils;

import com.dalredex.xincheweishi.bean.entity.Alarm;
import com.dalredex.xincheweishi.ui.core.CoreApplication;

import org.kymjs.kjframe.KJDB;

/**
 * Unread alarm counts per device, one Alarm row per device id in the app's KJDB. Called from the
 * main thread and from background threads, hence synchronized.
 */
public class DBMessageUtils {

    /**
     * type 1: the server's unread count for the device replaces the stored one (an absent row is
     * left to save). type 0: one new alarm, the count goes up by one and the row is created if
     * absent.
     */
    public static synchronized void update(String deviceId, int type, int count) {
        KJDB db = CoreApplication.getXdDB();
        Alarm alarm = db.findById(deviceId, Alarm.class);
        if (type == 0) {
            if (alarm == null) {
                db.save(new Alarm(deviceId, 1));
            } else {
                alarm.setMessageNum(alarm.getMessageNum() + 1);
                db.update(alarm);
            }
        } else if (alarm != null) {
            alarm.setMessageNum(count);
            db.update(alarm);
        }
    }

    /**
     * Stores count for the device, inserting the row when it is absent.
     */
    public static synchronized void save(String deviceId, int count) {
        KJDB db = CoreApplication.getXdDB();
        if (db.findById(deviceId, Alarm.class) == null) {
            db.save(new Alarm(deviceId, count));
        } else {
            db.update(new Alarm(deviceId, count));
        }
    }

    /**
     * The unread count summed over all devices.
     */
    public static synchronized int getAllMessageSize() {
        int size = 0;
        for (Alarm alarm : CoreApplication.getXdDB().findAll(Alarm.class)) {
            size += alarm.getMessageNum();
        }
        return size;
    }

    /**
     * Drops the counts of all devices.
     */
    public static synchronized void clear() {
        KJDB db = CoreApplication.getXdDB();
        for (Alarm alarm : db.findAll(Alarm.class)) {
            db.deleteById(alarm.getDeviceId(), Alarm.class);
        }
    }

    /**
     * Drops the count of one device.
     */
    public static synchronized void clearById(String deviceId) {
        CoreApplication.getXdDB().deleteById(deviceId, Alarm.class);
    }
}
