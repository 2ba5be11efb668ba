/*
 * Typed response whose entity payload is an AddNewGroup, binding GeneralEntityResponse's type
 * parameter.
 */
package com.dalredex.xincheweishi.bean.response;

import com.dalredex.xincheweishi.bean.entity.AddNewGroup;
import com.jalrator.lib.core.entity.response.GeneralEntityResponse;

public class AddNewGroupResponse extends GeneralEntityResponse<AddNewGroup> {
}
