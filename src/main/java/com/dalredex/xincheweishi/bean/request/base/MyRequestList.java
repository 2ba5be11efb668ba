/*
 * Empty GeneralListRequest subclass; unlike MyRequest it sets no app_user_id default.
 */
package com.dalredex.xincheweishi.bean.request.base;

import com.jalrator.lib.core.entity.request.GeneralListRequest;

public class MyRequestList extends GeneralListRequest {
}
