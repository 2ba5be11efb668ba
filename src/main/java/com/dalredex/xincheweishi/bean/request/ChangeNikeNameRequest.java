/*
 * Request that sets the remark stored for a mobile number. The constructor fixes the endpoint, and
 * the two setters fill the parameters.
 */
package com.dalredex.xincheweishi.bean.request;

import com.dalredex.xincheweishi.bean.request.base.MyRequest;

public class ChangeNikeNameRequest extends MyRequest {
    private String mobile;
    private String remark;

    public ChangeNikeNameRequest() {
        setServerUrl("http://api.tracker.example/user/remark");
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
