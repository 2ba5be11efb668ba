/*
 * Entity response whose payload type is UserInfo; declares no members.
 */
package com.dalredex.xincheweishi.bean.response;

import com.dalredex.xincheweishi.bean.entity.UserInfo;
import com.jalrator.lib.core.entity.response.GeneralEntityResponse;

public class UserInfoResponse extends GeneralEntityResponse<UserInfo> {

}
