/*
 * Extends Page with a list of Text entries in result, which is null until setResult is called.
 */
package com.live.voice_room.bussness.square.data.bean;

import com.live.voice_room.common.data.Page;

import java.util.List;

public class Texts extends Page {
    List<Text> result;

    public List<Text> getResult() {
        return result;
    }

    public void setResult(List<Text> result) {
        this.result = result;
    }
}
