/*
 * Entity response whose payload is a MyGroupContainer rather than a list type.
 */
package com.dalredex.xincheweishi.bean.response;

import com.dalredex.xincheweishi.bean.entity.MyGroupContainer;
import com.jalrator.lib.core.entity.response.GeneralEntityResponse;

public class GroupResponse extends GeneralEntityResponse<MyGroupContainer> {

}
