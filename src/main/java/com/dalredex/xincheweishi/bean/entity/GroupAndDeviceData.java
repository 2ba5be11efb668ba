/*
 * Holds one group's name, id and expand flag together with three separate BindInfomation lists for
 * all, online and offline devices. The getters hand out the live lists rather than copies, so
 * callers fill them directly, and getChildList and getChildSize then pick one by the keys "all",
 * "on" and "off". Nothing here keeps the three lists consistent with each other.
 */
package com.dalredex.xincheweishi.bean.entity;

import java.util.ArrayList;

public class GroupAndDeviceData {

    private String groupName;
    private String id;
    private boolean isExpand;
    /**
     * Each list is created once and never replaced, so clearing or refilling must be done on the
     * list a getter returns.
     */
    private final ArrayList<BindInfomation> childAllList = new ArrayList<>();
    private final ArrayList<BindInfomation> childOnLineList = new ArrayList<>();
    private final ArrayList<BindInfomation> childOffLineList = new ArrayList<>();

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public ArrayList<BindInfomation> getChildAllList() {
        return childAllList;
    }

    public ArrayList<BindInfomation> getChildOnLineList() {
        return childOnLineList;
    }

    public ArrayList<BindInfomation> getChildOffLineList() {
        return childOffLineList;
    }


    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public ArrayList<BindInfomation> getChildList(String online) {
        switch (online) {
            case "all":
                return getChildAllList();
            case "on":
                return getChildOnLineList();
            case "off":
                return getChildOffLineList();
            // An unknown key gets a fresh empty list, so items added to it are lost; a null key
            // throws NullPointerException from the string switch.
            default:
                return new ArrayList<>();
        }
    }

    public int getChildSize(String online) {
        switch (online) {
            case "all":
                return getChildAllList().size();
            case "on":
                return getChildOnLineList().size();
            case "off":
                return getChildOffLineList().size();
            // Unknown keys count as 0, matching the empty list getChildList returns for them.
            default:
                return 0;
        }
    }

}
