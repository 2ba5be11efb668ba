/*
 * Request carrying one mobile number, set and read without checks; the constructor fixes its
 * server URL through the inherited setServerUrl.
 */
package com.dalredex.xincheweishi.bean.request;

import com.dalredex.xincheweishi.bean.request.base.MyRequest;

public class CheckUserRequest extends MyRequest{
    private String mobile;
    public CheckUserRequest(){
        setServerUrl("http://api.tracker.example/user/exist");
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }
}
