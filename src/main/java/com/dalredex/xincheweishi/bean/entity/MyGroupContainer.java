/*
 * Holds two lists: the groups, each a name and an id, and the devices, each a device id with a
 * group id. A device is matched to its group by comparing groupId values.
 */
package com.dalredex.xincheweishi.bean.entity;

import java.io.Serializable;
import java.util.List;

public class MyGroupContainer implements Serializable {

    private List<GroupListBean> groupList;
    private List<DeviceListBean> deviceList;

    public List<GroupListBean> getGroupList() {
        return groupList;
    }

    public List<DeviceListBean> getDeviceList() {
        return deviceList;
    }

    public static class GroupListBean implements Serializable {

        private String name;
        private String groupId;

        /**
         * Only groups can be built in code, because DeviceListBean has no constructor or setters
         * of its own.
         */
        public GroupListBean(String name, String groupId) {
            this.name = name;
            this.groupId = groupId;
        }

        public String getName() {
            return name;
        }

        public String getGroupId() {
            return groupId;
        }
    }

    public static class DeviceListBean implements Serializable {

        private String deviceId;
        private String groupId;

        public String getDeviceId() {
            return deviceId;
        }

        public String getGroupId() {
            return groupId;
        }
    }
}
