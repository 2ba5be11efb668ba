/*
 * Request that resets the password for a mobile number, with the endpoint fixed in the
 * constructor.
 */
package com.dalredex.xincheweishi.bean.request;

import com.dalredex.xincheweishi.bean.request.base.MyRequest;
import com.jalrator.lib.util.MD5Utils;

public class ReplacePwsRequest extends MyRequest {
    private String mobile;
    private String password;

    public ReplacePwsRequest() {
        setServerUrl("http://api.tracker.example/user/passwordReset");
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /** Stores the MD5 of the password, as LoginRequest.setPassword does. */
    public void setPassword(String password) {
        // Pass the plain password, because a value that is already hashed would be hashed a second
        // time.
        this.password = MD5Utils.MD5(password);
    }
}
