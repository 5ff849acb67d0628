/*
 * A SquareItem whose public fields describe one text entry: ids, author and receiver nicknames and
 * head images, good and reply counts, and a numeric createTime.
 */
package com.live.voice_room.bussness.square.data.bean;

import android.content.Context;

import com.live.voice_room.common.CommonDateFormatUtil;

public class Text extends SquareItem {

    public long id = 0;
    public String content;
    public long createTime;
    public long type;
    public long userId;
    public String userNickName;
    public String userHeadImg;
    public String receiveUserNickName;
    public String receiveUserHeadImg;
    public long goodNum;
    public long replyNum;
    public String goodstatus;

    /**
     * The Context argument is not read; createTime is formatted by CommonDateFormatUtil against
     * System.currentTimeMillis().
     */
    public String getTime(Context context) {
        return CommonDateFormatUtil.INSTANCE.getSquareListTimeFormat(createTime, System.currentTimeMillis());
    }
}
