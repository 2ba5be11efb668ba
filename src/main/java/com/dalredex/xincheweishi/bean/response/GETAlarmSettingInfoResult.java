/*
 * List response whose items are AlarmInfo entries wrapped in a BaseListEntity.
 */
package com.dalredex.xincheweishi.bean.response;

import com.jalrator.lib.core.entity.entity.BaseListEntity;
import com.jalrator.lib.core.entity.response.GeneralListResponse;

public class GETAlarmSettingInfoResult extends GeneralListResponse<BaseListEntity<AlarmInfo>> {
}
