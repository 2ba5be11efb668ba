/*
 * List response typed to a BaseListEntity of Discover items; it declares nothing beyond that
 * binding.
 */
package com.dalredex.xincheweishi.bean.response;

import com.dalredex.xincheweishi.bean.entity.Discover;
import com.jalrator.lib.core.entity.entity.BaseListEntity;
import com.jalrator.lib.core.entity.response.GeneralListResponse;

public class DiscoverResponse extends GeneralListResponse<BaseListEntity<Discover>> {

}
