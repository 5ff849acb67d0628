package com.live.voice_room.bussness.square.data.bean;

/**
 * The comment count row of a post's detail list (item type 5, SquareItem.number).
 */
public class Number extends SquareItem {
    private int number;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
