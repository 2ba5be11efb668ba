/*
 * Entity response typed to CheckUserRejister; the class adds no fields or behavior of its own.
 */
package com.dalredex.xincheweishi.bean.response;

import com.dalredex.xincheweishi.bean.entity.CheckUserRejister;
import com.jalrator.lib.core.entity.response.GeneralEntityResponse;

public class CheckUserResponse extends GeneralEntityResponse<CheckUserRejister> {
}
