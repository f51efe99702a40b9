package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's base of the requests an app sends to WeChat.
 */
public abstract class BaseReq {

    /** The app's id of this request, echoed in WeChat's answer. */
    public String transaction;
}
