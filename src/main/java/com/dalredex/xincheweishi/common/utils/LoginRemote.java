package com.dalredex.xincheweishi.common.utils;

import com.dalredex.xincheweishi.bean.request.SendVerifyCodeRequest;
import com.jalrator.lib.core.entity.response.GeneralResponse;

import org.kymjs.kjframe.utils.IApiHttpCallBack;

/**
 * Requests of the login screens that show no loading dialog.
 */
public class LoginRemote extends GeneralRemote<GeneralResponse> {

    /**
     * Asks the server to send an SMS verification code to the request's mobile.
     */
    public void updateSendVerifyCode(SendVerifyCodeRequest request, IApiHttpCallBack<GeneralResponse> callBack) {
        query(request, GeneralResponse.class, callBack);
    }
}
