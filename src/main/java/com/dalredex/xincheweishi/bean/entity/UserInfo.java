/*
 * A user's icon, nick and username. Nick and username have setters so they can be updated in
 * place, while icon is read-only.
 */
package com.dalredex.xincheweishi.bean.entity;

import java.io.Serializable;

public class UserInfo implements Serializable {

    private String icon;
    private String nick;
    private String username;

    public String getIcon() {
        return icon;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
