/*
 * List response over a BaseListEntity of TrailHistory items, unlike TrajectResponse, which decodes
 * a compressed string itself.
 */
package com.dalredex.xincheweishi.bean.response;

import com.dalredex.xincheweishi.bean.entity.TrailHistory;
import com.jalrator.lib.core.entity.entity.BaseListEntity;
import com.jalrator.lib.core.entity.response.GeneralListResponse;

public class DeviceTrailHistoryResponse extends GeneralListResponse<BaseListEntity<TrailHistory>> {

}
