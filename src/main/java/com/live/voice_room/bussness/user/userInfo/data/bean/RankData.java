/*
 * Holds a page count and a list of RankDataResult rows. The list starts empty, but setResult
 * stores null as given.
 */
package com.live.voice_room.bussness.user.userInfo.data.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the givers' ranking of one gift.
 */
public class RankData {
    private int totalPage;
    private List<RankDataResult> result = new ArrayList<>();

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public List<RankDataResult> getResult() {
        return result;
    }

    public void setResult(List<RankDataResult> result) {
        this.result = result;
    }
}
