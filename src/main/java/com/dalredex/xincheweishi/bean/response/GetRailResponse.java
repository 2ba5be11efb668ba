/*
 * Entity response carrying one ELeRail, the single-item form of ELeRailResponse.
 */
package com.dalredex.xincheweishi.bean.response;

import com.dalredex.xincheweishi.bean.entity.ELeRail;
import com.jalrator.lib.core.entity.response.GeneralEntityResponse;

public class GetRailResponse extends GeneralEntityResponse<ELeRail> {

}
