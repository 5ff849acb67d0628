/*
 * Holds one room id, kept as a String, behind a getter and setter.
 */
package com.live.voice_room.bussness.user.userInfo.data.bean;

public class UserGiveGiftStatus {

    String roomId;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

}
