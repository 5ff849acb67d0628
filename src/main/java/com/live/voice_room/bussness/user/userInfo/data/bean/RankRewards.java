package com.live.voice_room.bussness.user.userInfo.data.bean;

/**
 * One user in the rewards ranking of the square: who, and how many diamonds (money) they gave.
 */
public class RankRewards {
    private long userId;
    private String userHeadImg = "";
    private String nickname = "";
    private long money;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserHeadImg() {
        return userHeadImg;
    }

    public void setUserHeadImg(String userHeadImg) {
        this.userHeadImg = userHeadImg;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public long getMoney() {
        return money;
    }

    public void setMoney(long money) {
        this.money = money;
    }
}
