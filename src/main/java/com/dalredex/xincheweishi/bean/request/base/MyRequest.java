/*
 * Extends the library's base request with an app_user_id field that callers can overwrite through
 * the setter.
 */
package com.dalredex.xincheweishi.bean.request.base;

import com.dalredex.xincheweishi.common.constant.ConstantConfig;
import com.jalrator.lib.core.entity.request.GeneralRequest;

public class MyRequest extends GeneralRequest {
    private String app_user_id;

    /**
     * Defaults the id to ConstantConfig.APP_USER_NAME, so new requests start with it filled.
     */
    public MyRequest(){
        app_user_id = ConstantConfig.APP_USER_NAME;
    }
    public String getApp_user_id() {
        return app_user_id;
    }

    public void setApp_user_id(String app_user_id) {
        this.app_user_id = app_user_id;
    }
}
