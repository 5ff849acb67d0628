/*
 * Adds a list of RankRewards to the paging fields inherited from Page; result stays null until
 * set.
 */
package com.live.voice_room.bussness.user.userInfo.data.bean;

import com.live.voice_room.common.data.Page;

import java.util.List;

public class RankRewardList extends Page {

   List<RankRewards> result;

    public List<RankRewards> getResult() {
        return result;
    }

    public void setResult(List<RankRewards> result) {
        this.result = result;
    }


}
