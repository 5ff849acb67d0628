package com.live.voice_room.bussness.user.userInfo.data.bean;

/**
 * Base of the items of the profile photo grid: each item carries an id that tells the slots
 * apart while the grid is reordered.
 */
public class BaseItem {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
