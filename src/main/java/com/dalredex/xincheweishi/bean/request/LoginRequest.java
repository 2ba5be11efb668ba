/*
 * Login request carrying mobile, password, captcha and verifyCode, with its server URL fixed at
 * construction. The password is never stored as given; the setter keeps only its MD5Utils digest.
 */
package com.dalredex.xincheweishi.bean.request;

import com.dalredex.xincheweishi.bean.request.base.MyRequest;
import com.jalrator.lib.util.MD5Utils;

public class LoginRequest extends MyRequest {
    public LoginRequest() {
        setServerUrl("http://api.tracker.example/user/login");
    }

    private String password;
    private String captcha;
    private String mobile;
    private String verifyCode;

    public void setPassword(String password) {
        // This hashes on every call, so pass the raw password once: an already hashed value would
        // be hashed again, and getPassword returns the digest, never the input.
        this.password = MD5Utils.MD5(password);
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public String getPassword() {
        return password;
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    /**
     * userId has a getter but no setter, so no code in this class assigns it.
     */
    private String userId;

    public String getUserId() {
        return userId;
    }
}
