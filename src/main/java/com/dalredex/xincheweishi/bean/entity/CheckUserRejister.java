/*
 * Serializable holder for a single int exist, read and written through its getter and setter with
 * no checks.
 */
package com.dalredex.xincheweishi.bean.entity;

import java.io.Serializable;

public class CheckUserRejister implements Serializable {

    private int exist;

    public int getExist() {
        return exist;
    }

    public void setExist(int exist) {
        this.exist = exist;
    }
}
