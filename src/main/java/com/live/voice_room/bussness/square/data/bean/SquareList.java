/*
 * Extends Page with a result list of Square posts; result is null until setResult, with no
 * empty-list default.
 */
package com.live.voice_room.bussness.square.data.bean;

import com.live.voice_room.common.data.Page;

import java.util.List;

public class SquareList extends Page {
    List<Square> result;

    public List<Square> getResult() {
        return result;
    }

    public void setResult(List<Square> result) {
        this.result = result;
    }
}
