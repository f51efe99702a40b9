package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK's "send a message to WeChat" request.
 */
public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    /** Sends message to a chat ({@link #WXSceneSession}) or to Moments ({@link #WXSceneTimeline}). */
    public static class Req extends BaseReq {

        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene = WXSceneSession;

        @Override
        public String toString() {
            return "SendMessageToWX.Req{transaction=" + transaction + ", scene="
                    + (scene == WXSceneTimeline ? "timeline" : "session") + ", message=" + message
                    + "}";
        }
    }
}
