package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK's share content of one platform: text, title, image (an
 * http URL, a local file path or a drawable resource id), the page the share links to, and
 * whether only the image is shared.
 */
public class ShareContent {

    private String text;
    private String title;
    private String imageUrl;
    private int imageRes;
    private String targetUrl;
    private boolean imageOnly;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** An http URL or a local file path; null for none. */
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /** A drawable resource id; 0 for none. */
    public int getImageRes() {
        return imageRes;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public boolean isImageOnly() {
        return imageOnly;
    }

    public void setImageOnly(boolean imageOnly) {
        this.imageOnly = imageOnly;
    }

    public ShareContent copy() {
        ShareContent c = new ShareContent();
        c.text = text;
        c.title = title;
        c.imageUrl = imageUrl;
        c.imageRes = imageRes;
        c.targetUrl = targetUrl;
        c.imageOnly = imageOnly;
        return c;
    }

    @Override
    public String toString() {
        return "ShareContent{title=" + title + ", text=" + text + ", imageUrl=" + imageUrl
                + ", imageRes=" + imageRes + ", targetUrl=" + targetUrl
                + ", imageOnly=" + imageOnly + "}";
    }
}
