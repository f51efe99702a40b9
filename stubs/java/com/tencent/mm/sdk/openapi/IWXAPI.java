package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK's link to the WeChat app, made by {@link WXAPIFactory}.
 */
public interface IWXAPI {

    boolean registerApp(String appId);

    /** Hands the request to WeChat; see {@link WXAPIFactory#getSentRequests()}. */
    boolean sendReq(BaseReq req);
}
