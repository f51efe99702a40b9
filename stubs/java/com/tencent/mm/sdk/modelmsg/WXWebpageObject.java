package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's web page link carried by a {@link WXMediaMessage}.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;

    public WXWebpageObject() {
    }

    public WXWebpageObject(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }

    @Override
    public String toString() {
        return "WXWebpageObject{" + webpageUrl + "}";
    }
}
