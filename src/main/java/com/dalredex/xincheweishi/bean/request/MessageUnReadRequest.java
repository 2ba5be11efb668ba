/*
 * Request without fields of its own; the constructor only fixes the server URL.
 */
package com.dalredex.xincheweishi.bean.request;

import com.dalredex.xincheweishi.bean.request.base.MyRequest;

public class MessageUnReadRequest extends MyRequest {
    public MessageUnReadRequest() {
        setServerUrl("http://api.tracker.example/home/status");
    }
}
