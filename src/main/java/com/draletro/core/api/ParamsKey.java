/*
 * Holds the string keys for SDK parameters, such as app and user identifiers, signing fields,
 * tokens and flow ids. Each value is a short lower camel-case string.
 */
package com.draletro.core.api;

/**
 * Contains only constants; nothing here reads or writes a parameter map.
 */
public class ParamsKey {

    // 应用ID
    public static final String APP_ID = "appId";

    public static final String AUTH_TYPE = "authType";

    // 用户在第三方平台（即运营侧）的唯一ID
    public static final String APP_USER_ID = "appUserId";

    public static final String NONCE = "nonce";

    public static final String BIZ_ID = "bizId";

    public static final String GID = "gid";

    public static final String IS_PHONE = "isPhone";

    // 公钥
    public static final String ACCESS_KEY = "accessKey";

    // 私钥
    public static final String ACCESS_KEY_SECRET = "accessKeySecret";

    // 请求时间戳
    public static final String TIMESTAMP = "timestamp";

    // 签名
    public static final String SING = "sign";

    public static final String UDID = "udid";

    /**
     * uuid and udid are distinct keys, beside oaid.
     */
    public static final String UUID = "uuid";

    public static final String OAID = "oaid";

    public static final String TOKEN = "token";

    public static final String CALL_ON_NEW = "callOnNew";

    public static final String SDK_FLOW_ID = "sdkFlowId";
}
