/*
 * Describes a member by mobile, role, remark, nick and icon. Only role and remark have setters, so
 * they are the only fields that can change after the object is built.
 */
package com.dalredex.xincheweishi.bean.entity;

import java.io.Serializable;

public class MemberUser implements Serializable {

    private String mobile;
    private String role;
    private String remark;
    private String nick;
    private String icon;

    public String getMobile() {
        return mobile;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getNick() {
        return nick;
    }

    public String getIcon() {
        return icon;
    }
}
