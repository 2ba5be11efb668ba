/*
 * List request whose constructor fixes the server URL; it adds no fields to MyRequestList.
 */
package com.dalredex.xincheweishi.bean.request;

import com.dalredex.xincheweishi.bean.request.base.MyRequestList;

/**
 * 绑定设备列表请求实体
 */
public class BindInfomationRequest extends MyRequestList {
    public BindInfomationRequest() {
        setServerUrl("http://api.tracker.example/device/list");
    }

}
