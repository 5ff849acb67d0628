/*
 * Extends Page and adds a list of MyCoupon items in result, which stays null until setResult is
 * called.
 */
package com.live.voice_room.bussness.square.data.bean;

import com.live.voice_room.common.data.Page;

import java.util.List;

public class Coupons extends Page {
    List<MyCoupon> result;

    public List<MyCoupon> getResult() {
        return result;
    }

    public void setResult(List<MyCoupon> result) {
        this.result = result;
    }
}
