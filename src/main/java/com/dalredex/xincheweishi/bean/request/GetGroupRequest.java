/*
 * List request carrying a userClientId and a mobile number, with its server URL fixed at
 * construction. userClientId has a getter and a setter, while mobile has only a setter in this
 * class.
 */
package com.dalredex.xincheweishi.bean.request;

import com.dalredex.xincheweishi.bean.request.base.MyRequestList;

public class GetGroupRequest extends MyRequestList {
    public GetGroupRequest() {
        setServerUrl("http://api.tracker.example/group/list");
    }

    private String userClientId;
    private String mobile;

    public void setUserClientId(String userClientId) {
        this.userClientId = userClientId;
    }

    public String getUserClientId() {
        return userClientId;
    }


    public void setMobile(String mobilePhone) {
        this.mobile = mobilePhone;
    }
}
