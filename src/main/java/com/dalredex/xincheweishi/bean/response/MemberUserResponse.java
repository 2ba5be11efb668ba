/*
 * List response whose items are MemberUser entries wrapped in a BaseListEntity; declares nothing
 * beyond the type binding.
 */
package com.dalredex.xincheweishi.bean.response;

import com.dalredex.xincheweishi.bean.entity.MemberUser;
import com.jalrator.lib.core.entity.entity.BaseListEntity;
import com.jalrator.lib.core.entity.response.GeneralListResponse;

public class MemberUserResponse extends GeneralListResponse<BaseListEntity<MemberUser>> {
}
