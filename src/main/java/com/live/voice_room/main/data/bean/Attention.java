/*
 * Carries one followed user as plain mutable fields read and written through getter/setter pairs
 * without checks; the three strings start empty and the numbers at 0.
 */
package com.live.voice_room.main.data.bean;

/**
 * A followed user in the followed-live list: status 1 means live now in the room roomId.
 */
public class Attention {
    private long followUserId;
    /**
     * Stays 0 until set, so an unset room cannot be told apart from a room with id 0 here.
     */
    private long roomId;
    private String roomName = "";
    private String headimgUrl = "";
    private String nickname = "";
    /**
     * An int starting at 0, so an entry never given a status does not count as live under the rule
     * of 1.
     */
    private int status;

    public long getFollowUserId() {
        return followUserId;
    }

    public void setFollowUserId(long followUserId) {
        this.followUserId = followUserId;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getHeadimgUrl() {
        return headimgUrl;
    }

    public void setHeadimgUrl(String headimgUrl) {
        this.headimgUrl = headimgUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
