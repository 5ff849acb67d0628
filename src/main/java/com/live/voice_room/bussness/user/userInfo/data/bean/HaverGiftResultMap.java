package com.live.voice_room.bussness.user.userInfo.data.bean;

import java.util.List;

/**
 * The received part of the gift wall: how many kinds of gifts, and the gifts.
 */
public class HaverGiftResultMap {
    private int total;
    private List<HaverGiftResult> haverGiftResult;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<HaverGiftResult> getHaverGiftResult() {
        return haverGiftResult;
    }

    public void setHaverGiftResult(List<HaverGiftResult> haverGiftResult) {
        this.haverGiftResult = haverGiftResult;
    }
}
