package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK's platform list: the platforms the app shares to and signs
 * in with.
 */
public enum SHARE_MEDIA {
    /** WeChat chat. */
    WEIXIN,
    /** WeChat Moments (same account as WEIXIN). */
    WEIXIN_CIRCLE,
    QQ,
    /** QQ Zone (same account as QQ). */
    QZONE,
    /** Sina Weibo. */
    SINA
}
