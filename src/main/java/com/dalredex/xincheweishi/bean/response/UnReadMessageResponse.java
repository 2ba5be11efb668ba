/*
 * Entity response typed to UnReadMessage, with no members beyond the inherited ones.
 */
package com.dalredex.xincheweishi.bean.response;

import com.dalredex.xincheweishi.bean.entity.UnReadMessage;
import com.jalrator.lib.core.entity.response.GeneralEntityResponse;

public class UnReadMessageResponse extends GeneralEntityResponse<UnReadMessage> {

}
