/*
 * Request that updates a user's icon, nick and username in one call, matching the three fields of
 * UserInfo. The constructor fixes the endpoint.
 */
package com.dalredex.xincheweishi.bean.request;

import com.dalredex.xincheweishi.bean.request.base.MyRequest;

public class UpdateIconRequest extends MyRequest {
    private String icon;
    private String nick;
    private String username;

    public UpdateIconRequest() {
        setServerUrl("http://api.tracker.example/user/update");
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
