/*
 * Request without fields of its own; the constructor only fixes the server URL.
 */
package com.dalredex.xincheweishi.bean.request;

import com.dalredex.xincheweishi.bean.request.base.MyRequest;

public class UserRightRequest extends MyRequest {
    public UserRightRequest() {
        setServerUrl("http://api.tracker.example/user/right");
    }
}
