/*
 * One leaderboard row: user identity plus winDiamondTotal, with no logic.
 */
package com.live.voice_room.bussness.live.features.box.data.bean;

public class KoiRank {

    public long numId;
    public String nickname;
    public String headimgUrl;
    public long userId;
    public long id;
    public int winDiamondTotal;

}
