/*
 * List response holding ELeRail items in a BaseListEntity, whereas GetRailResponse carries a
 * single ELeRail.
 */
package com.dalredex.xincheweishi.bean.response;

import com.dalredex.xincheweishi.bean.entity.ELeRail;
import com.jalrator.lib.core.entity.entity.BaseListEntity;
import com.jalrator.lib.core.entity.response.GeneralListResponse;

public class ELeRailResponse extends GeneralListResponse<BaseListEntity<ELeRail>> {


}
