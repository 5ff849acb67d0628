/*
 * Holds on/off switches and icons for noble display privileges, and is Serializable so it can be
 * passed in serialized form. setInvalid turns every switch off at once.
 */
package com.live.voice_room.bussness.live.data.imresult;

import java.io.Serializable;

public class NobleConfig implements Serializable {
    //显示靠近图片
    public int approachStatus = 0;
    public String approachAnimation = "";
    public int cardStatus;//是否显示贵族卡片
    //显示气泡框
    public int bubbleStatus = 0;
    //显示徽章
    public int medalStatus = 0;
    //是否展示聊天室头像上的个性化装饰
    public int headimgStatus = 0;
    //在聊天区显示图标
    public String promotionNoticeIcon;
    public String headimgIcon;
    public int promotionNoticeStatus = 0;
    public int vipStatus;

    /**
     * Zeroes every status flag and blanks the approach animation and promotion icon; headimgIcon
     * keeps its value.
     */
    public void setInvalid(){
        approachStatus = 0;
        approachAnimation = "";
        bubbleStatus = 0;
        medalStatus = 0;
        headimgStatus = 0;
        promotionNoticeIcon = "";
        promotionNoticeStatus = 0;
        cardStatus = 0;
        vipStatus = 0;
    }
}
