/*
 * Holds one public date string that callers read and write directly, with no accessors.
 */
package com.live.voice_room.bussness.user.anchorCenter.data.bean;

public class TimeDate {
    public String date;//拼接日期
}
