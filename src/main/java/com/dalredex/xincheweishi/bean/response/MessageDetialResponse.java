/*
 * Entity response carrying a single MessageDetial, as opposed to MessageResponse's list of Message
 * items.
 */
package com.dalredex.xincheweishi.bean.response;

import com.dalredex.xincheweishi.bean.entity.MessageDetial;
import com.jalrator.lib.core.entity.response.GeneralEntityResponse;

public class MessageDetialResponse extends GeneralEntityResponse<MessageDetial> {
}
