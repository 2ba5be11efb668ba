/*
 * Binds GeneralListResponse to a BaseListEntity of BindInfomation, giving the list response a
 * concrete item type.
 */
package com.dalredex.xincheweishi.bean.response;

import com.dalredex.xincheweishi.bean.entity.BindInfomation;
import com.jalrator.lib.core.entity.entity.BaseListEntity;
import com.jalrator.lib.core.entity.response.GeneralListResponse;

public class BindInfomationResponse extends GeneralListResponse<BaseListEntity<BindInfomation>> {
}
