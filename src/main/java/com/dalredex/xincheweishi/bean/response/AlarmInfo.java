/*
 * An int alarm type with its int status, both read-only through getters.
 */
package com.dalredex.xincheweishi.bean.response;

import java.io.Serializable;

public class AlarmInfo implements Serializable {

    private int type;
    private int status;

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }
}
