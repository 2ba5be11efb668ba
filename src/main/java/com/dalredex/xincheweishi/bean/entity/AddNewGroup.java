/*
 * Carries one group id, exposed only through a getter.
 */
package com.dalredex.xincheweishi.bean.entity;

import java.io.Serializable;

public class AddNewGroup implements Serializable {

    private String groupId;

    public String getGroupId() {
        return groupId;
    }
}
