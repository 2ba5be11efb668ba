/*
 * A list of per-device counts, where each entry pairs a device id with an int count. Both the list
 * and its entries are read-only through getters.
 */
package com.dalredex.xincheweishi.bean.entity;

import java.io.Serializable;
import java.util.List;

public class UnReadMessage implements Serializable {

    private List<DeviceListBean> deviceList;

    public List<DeviceListBean> getDeviceList() {
        return deviceList;
    }

    public static class DeviceListBean implements Serializable {

        private String deviceId;
        private int count;

        public String getDeviceId() {
            return deviceId;
        }

        public int getCount() {
            return count;
        }
    }
}
