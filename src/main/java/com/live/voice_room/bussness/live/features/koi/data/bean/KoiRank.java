/*
 * Same fields as the box package's KoiRank, but a distinct type.
 */
package com.live.voice_room.bussness.live.features.koi.data.bean;

public class KoiRank {

    public long numId;
    public String nickname;
    public String headimgUrl;
    public long userId;
    public long id;
    public int winDiamondTotal;

}
