/*
 * List response over Message items in a BaseListEntity; MessageDetialResponse covers the
 * single-item form.
 */
package com.dalredex.xincheweishi.bean.response;

import com.dalredex.xincheweishi.bean.entity.Message;
import com.jalrator.lib.core.entity.entity.BaseListEntity;
import com.jalrator.lib.core.entity.response.GeneralListResponse;

public class MessageResponse extends GeneralListResponse<BaseListEntity<Message>> {

 }
