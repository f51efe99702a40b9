package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the WeChat SDK's message: a title, a description, a thumbnail (JPEG bytes) and
 * the media object it carries (e.g. a {@link WXWebpageObject}).
 */
public class WXMediaMessage {

    /** What a message may carry. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /** Stores the bitmap as JPEG in thumbData; null clears it. */
    public void setThumbImage(Bitmap bitmap) {
        if (bitmap == null) {
            thumbData = null;
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }

    @Override
    public String toString() {
        return "WXMediaMessage{title=" + title + ", description=" + description
                + ", thumb=" + (thumbData == null ? 0 : thumbData.length) + " bytes, object="
                + mediaObject + "}";
    }
}
