/*
 * Request with no fields of its own; its constructor only sets a fixed server URL.
 */
package com.dalredex.xincheweishi.bean.request;

import com.dalredex.xincheweishi.bean.request.base.MyRequest;

public class ComfirmUnbindRequest extends MyRequest {
    public ComfirmUnbindRequest() {
        setServerUrl("http://api.tracker.example/message/retain/done");
    }

}
