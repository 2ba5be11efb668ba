/*
 * Serializable event carrying a single int style, set at construction and changeable through its
 * setter.
 */
package com.dalredex.xincheweishi.bean.entity;

import java.io.Serializable;

public class DialogEvent implements Serializable {
    private int style;
    public DialogEvent(int style){
        this.style = style;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }
}
