/*
 * Request that removes one message by its id, with the endpoint fixed in the constructor.
 */
package com.dalredex.xincheweishi.bean.request;

import com.dalredex.xincheweishi.bean.request.base.MyRequest;

public class DeleteAramRequest extends MyRequest {
    private String messageId;

    public DeleteAramRequest() {
        setServerUrl("http://api.tracker.example/message/remove");
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}
