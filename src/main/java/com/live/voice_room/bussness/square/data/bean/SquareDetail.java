/*
 * Wraps a single Square under userSquareInfo; the getter returns null until one is set.
 */
package com.live.voice_room.bussness.square.data.bean;

public class SquareDetail {

    Square userSquareInfo;

    public Square getUserSquareInfo() {
        return userSquareInfo;
    }

    public void setUserSquareInfo(Square userSquareInfo) {
        this.userSquareInfo = userSquareInfo;
    }


}
