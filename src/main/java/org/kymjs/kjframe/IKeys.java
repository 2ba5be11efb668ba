/*
 * String keys and names for locally saved settings and login data; LoginCache uses several of them
 * both as the name of an SP store and as the key inside it, so renaming a value leaves data saved
 * under the old name unread.
 */
package org.kymjs.kjframe;

/**
 * Constants 常量
 */
public interface IKeys {
    public static final String ACCESS_TOKEN = "accessToken";

    public static final String USER_INFO = "user_info";

    public static final String PHONE = "phone";

    public static final String FIRST = "first";

    /**
     * 欢迎页token
     */
    public static final String WELCOME_ACCESS_TOKEN = "welcomeAccessToken";

    public static final String SHAKEALARM = "SHAKEALARM";

    /**
     * 商品类型
     */
    public static final String GOOD_TYPE = "good_type";

    /**
     * 试用
     */
    public static final String TASTE = "taste";

    /**
     * Key of the ordered credential list that LoginCache saves; position matters: api key, secret,
     * phone, user id.
     */
    public static final String UIDS = "uids";

    /**
     * 用户权限
     */
    public static final String USER_RIGHT = "user_right";

    /**
     * 语音报警
     */
    public static final String VOICEEALARM = "VOICEEALARM";

    public static final String BINDDEVICE = "BINDDEVICE";

}
