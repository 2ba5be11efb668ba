/*
 * Entity response typed to Statis, adding no fields or methods.
 */
package com.dalredex.xincheweishi.bean.response;

import com.dalredex.xincheweishi.bean.entity.Statis;
import com.jalrator.lib.core.entity.response.GeneralEntityResponse;

public class StatisResponse extends GeneralEntityResponse<Statis> {
}
