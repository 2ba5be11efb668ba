/*
 * Request carrying a mobile number and an smsFor value, both unchecked strings that stay null
 * until set. The constructor fixes the server URL through setServerUrl, and nothing here limits
 * which smsFor values are allowed.
 */
package com.dalredex.xincheweishi.bean.request;

import com.dalredex.xincheweishi.bean.request.base.MyRequest;

public class SendVerifyCodeRequest extends MyRequest {
    private String mobile;
    private String smsFor;

    public SendVerifyCodeRequest() {
        setServerUrl("http://api.tracker.example/sms/launch");
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }

    public void setSmsFor(String smsFor) {
        this.smsFor = smsFor;
    }

    public String getSmsFor() {
        return smsFor;
    }
}
