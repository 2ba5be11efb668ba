/*
 * Gathers the server addresses the app uses: every endpoint constant from LOGIN to ADDDEVICE is
 * BASE_URL plus a path, so the host changes in one place. Interface fields are implicitly public,
 * static and final, and these are compile-time constant strings, so classes that reference them
 * inline the values and must be recompiled after an edit here. TRAJECTREQUEST and
 * DEVICE_HISTORY_TRAIL hold the same path, and changing one leaves the other as it was.
 */
package com.dalredex.xincheweishi.common.constant;

/**
 * Serves only as a constants holder: it declares no methods, so implementing it or writing
 * ConstantConfig.NAME both reach the values.
 */
public interface ConstantConfig {

    /**
     * Address written out in full rather than built from BASE_URL, so it does not follow a change
     * to BASE_URL.
     */
    String protocal = "http://api.tracker.example/find/agreement.html";

    /**
     * Host prefix with no trailing slash; each path below begins with a slash, so the
     * concatenation yields exactly one separator, as in BASE_URL followed by the login path.
     */
    String BASE_URL = "http://api.tracker.example";

    /**登录*/
    String LOGIN = BASE_URL + "/user/login";

    /**请求验证码**/
    String SEND_CODE = BASE_URL + "/sms/launch";

    /**激活用户，验证用户注册）(已有用户检查其他人是否注册过)*/
    String CHECK_USER_ISREJISTER = BASE_URL + "/user/exist";

    /**注册接口（同时分享设备）**/
    String REGIST = BASE_URL + "/user/register";

    /**找回/更改密码**/
    String REPLACEPWS = BASE_URL + "/user/passwordReset";

    /**体验登录接口**/
    String TASTELOGIN = BASE_URL + "/user/taste";

    /**动态发现**/
    String DISCOVERREQUEST = BASE_URL + "/found/home";

    /**绑定详情*/
    String BIND_INFOMATION_REQUEST = BASE_URL + "/device/list";

    /**绑定设备接口*/
    String BIND_DEVICE_REQUEST = BASE_URL + "/device/bind";

    /**拒绝绑定*/
    String REJECT_REQUEST = BASE_URL + "/device/bind/reject";
    /**上报电子栅栏**/
    String SETTING_RAIL_REQUEST = BASE_URL + "/scope/add";

    /**得到电子栅栏**/
    String GET_RAIL_LISTREQUEST = BASE_URL + "/scope/list";

    /**删除电子栅栏**/
    String REMOVE_RAIL_REQUEST = BASE_URL + "/scope/remove";

    /**获取某个设备的电子围栏*/
    String GET_SCOPE_BY_ID = BASE_URL + "/scope/get";

    /**修改电子围栏**/
    String UPDATE_RIAL = BASE_URL + "/scope/update";

    /**设备电子围栏**/
    String SET_SCOPE_2_DEVICE_REQUEST = BASE_URL + "/device/setScope";

    /**移交给某人权限**/
    String REMOVE_MANAGER_REQUEST = BASE_URL + "/device/admin/to";

    /**取消绑定*/
    String UNBINDDEVICE = BASE_URL + "/device/unbind";

    /**更新设备信息*/
    String UPDATE_DIVICE_REQUEST = BASE_URL + "/device/update";

    /**获取用户信息*/
    String GET_USER_INFOREQUSET = BASE_URL + "/user/property";

    /**设置用户信息*/
    String UPDATE_ICON_REQUEST = BASE_URL + "/user/update";

    /**用户权限*/
    String USERRIGHT = BASE_URL + "/user/right";

    /**设备详情*/
    String DEVICE_INFOREQUEST = BASE_URL + "/device/property";

    /**设备统计*/
    String STATIS_REQUEST = BASE_URL + "/device/analysis";

    /**获取轨迹***/
    String TRAJECTREQUEST = BASE_URL + "/device/trail";

    /**获取历史轨迹 下拉分页*/
    String DEVICE_HISTORY_TRAIL = BASE_URL + "/device/trail";

    /**退出登录*/
    String LOGINOUTREQUEST = BASE_URL + "/user/logout";

    /**更改用户昵称*/
    String CHANGE_NIKENAME_REQUEST = BASE_URL + "/user/remark";

    /**新建分组*/
    String NEWGROUP = BASE_URL + "/group/add";

    /** 列出用户所有分组*/
    String GET_GROUP_REQUEST = BASE_URL + "/group/list";

    /**删除分组*/
    String DELETE_GROUP = BASE_URL + "/group/del";

    /**修改分组*/
    String UPDATE_GROUP_REQUEST = BASE_URL + "/group/update";

    /**提醒方式*/
    String ALARMSET = BASE_URL + "/alarm/set";

    /**设备所有人*/
    String MEMBER_USER_REQUEST = BASE_URL + "/device/user/list";

    /**邀请他人绑定*/
    String INVITATION_REQUEST = BASE_URL + "/sms/invite";

    /**
     * Device group endpoint, the one path constant here with no description of its own.
     */
    String CHANGE_DEVICE_GROUP_REQUEST = BASE_URL + "/device/group";

    /**提醒消息*/
    String ALARM_MESSAGE_REQUEST = BASE_URL + "/user/getAlarm";

    /**设置提醒类型*/
    String SET_ARAMTYPE_REQUEST = BASE_URL + "/user/setAlarm";

    /**未读消息条数*/
    String MESSAGE_UNREAD_REQUEST = BASE_URL + "/home/status";

    /**所有未读消息*/
    String ALARM_NEW_MESSAGEREQUEST = BASE_URL + "/message/list";

    /**围栏消息*/
    String WEILAN_MESSAGE_REQUEST = BASE_URL + "/message/cat";

    /**获取告警详细信息*/
    String MESSAGE_DETIAL_REQUEST = BASE_URL + "/message/get";

    /**一键清除警告（批量删除告警）*/
    String DELETE_ARAMGROUP_REQUEST = BASE_URL + "/message/clear";

    /**一键清除未读*/
    String CLEAR_UNREAD_MESSAGE_REQUEST = BASE_URL + "/message/read";

    /**确定解除绑定*/
    String COMFIRM_UNBIND_REQUEST = BASE_URL + "/message/retain/done";

    /**获取提醒设置信息*/
    String GETALARMINFO = BASE_URL + "/alarm/get";

    /**单条消息删除*/
    String DELETE_ARAMREQUEST = BASE_URL + "/message/remove";

    /**设备可视范围*/
    String GET_DEVICE_RANGE_REQUEST = BASE_URL + "/bar/showDevice";

    /**客户端注册设备*/
    String ADDDEVICE = BASE_URL + "/scope/addDevice";

    /**
     * Default value that MyRequest's constructor copies into app_user_id for each new instance.
     */
    String APP_USER_NAME = "android";

}
