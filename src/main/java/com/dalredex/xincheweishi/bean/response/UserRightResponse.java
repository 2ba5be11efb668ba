/*
 * Entity response typed to UserRight; declares nothing beyond the generic binding.
 */
package com.dalredex.xincheweishi.bean.response;

import com.dalredex.xincheweishi.bean.entity.UserRight;
import com.jalrator.lib.core.entity.response.GeneralEntityResponse;

public class UserRightResponse extends GeneralEntityResponse<UserRight> {

}
