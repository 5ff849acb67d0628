package com.live.voice_room.bussness.user.userInfo.data.bean;

import java.util.List;

/**
 * The not yet received part of the gift wall: how many kinds of gifts, and the gifts.
 */
public class NoHaverGiftResultMap {
    private int total;
    private List<NoHaverGiftResult> noHaverGiftResult;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<NoHaverGiftResult> getNoHaverGiftResult() {
        return noHaverGiftResult;
    }

    public void setNoHaverGiftResult(List<NoHaverGiftResult> noHaverGiftResult) {
        this.noHaverGiftResult = noHaverGiftResult;
    }
}
