/*
 * Entity response whose payload type is fixed to DeviceInfo; no added members.
 */
package com.dalredex.xincheweishi.bean.response;

import com.dalredex.xincheweishi.bean.entity.DeviceInfo;
import com.jalrator.lib.core.entity.response.GeneralEntityResponse;

public class DeviceInfoResponse extends GeneralEntityResponse<DeviceInfo> {
}
