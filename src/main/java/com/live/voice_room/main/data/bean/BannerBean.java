package com.live.voice_room.main.data.bean;

/**
 * One banner: the image (or mp4) coverUrl and where a tap leads. transferType 2 opens linkUrl
 * as a web page; other types are in-app links.
 */
public class BannerBean {
    private String coverUrl = "";
    private String linkUrl = "";
    private int transferType;

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    /** A banner whose link enters a room with the dragon-tiger game (ac=longhu). */
    public boolean isLongHuBanner() {
        return linkUrl != null && linkUrl.contains("ac=longhu");
    }

    public int getTransferType() {
        return transferType;
    }

    public void setTransferType(int transferType) {
        this.transferType = transferType;
    }
}
