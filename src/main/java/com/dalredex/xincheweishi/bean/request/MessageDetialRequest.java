/*
 * Request naming one message by messageId; the constructor fixes the server URL via setServerUrl,
 * and messageId stays null until its setter runs.
 */
package com.dalredex.xincheweishi.bean.request;

import com.dalredex.xincheweishi.bean.request.base.MyRequest;

public class MessageDetialRequest extends MyRequest {
    private String messageId;

    public MessageDetialRequest() {
        setServerUrl("http://api.tracker.example/message/get");
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}
