/*
 * Entity response typed to LoginData, with no members of its own.
 */
package com.dalredex.xincheweishi.bean.response;

import com.dalredex.xincheweishi.bean.entity.LoginData;
import com.jalrator.lib.core.entity.response.GeneralEntityResponse;

public class LoginResponse extends GeneralEntityResponse<LoginData> {
}
