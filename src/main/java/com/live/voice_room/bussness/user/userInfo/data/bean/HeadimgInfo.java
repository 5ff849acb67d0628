package com.live.voice_room.bussness.user.userInfo.data.bean;

import java.io.Serializable;

/**
 * The avatar frame a user wears: icon is the animated frame file, imgUrl the still frame image,
 * type the frame's kind, and expiredTime (ms) when it stops being shown. A Java bean, so that
 * fastjson builds it by its no-argument constructor (a Kotlin class with two constructors it
 * builds only through kotlin-reflect, which the app lacks).
 */
public class HeadimgInfo implements Serializable {
    public String icon = "";
    public int type;
    public long expiredTime;
    public String imgUrl = "";

    public HeadimgInfo() {
    }

    public HeadimgInfo(String icon, int type, long expiredTime, String imgUrl) {
        this.icon = icon;
        this.type = type;
        this.expiredTime = expiredTime;
        this.imgUrl = imgUrl;
    }
}
