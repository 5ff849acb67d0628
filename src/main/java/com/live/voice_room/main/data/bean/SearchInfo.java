/*
 * Holds one search reply split into a room part and a user part, each a small wrapper around one
 * list. A fresh SearchInfo can be walked through getBroadcastUserResult().getResult() and
 * getUserResult().getResult() without checks, but only until some setter is handed null. RoomInfo
 * and Result are flat sets of fields with getter/setter pairs, strings starting empty and numbers
 * at 0.
 */
package com.live.voice_room.main.data.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Search results: the rooms (broadcastUserResult) and the users (userResult) found. Both parts and
 * their lists are never null.
 */
public class SearchInfo {
    /**
     * Each part is created per instance, so two SearchInfo objects never share a part unless a
     * setter puts the same one into both.
     */
    private BroadcastUserResult broadcastUserResult = new BroadcastUserResult();
    private UserResult userResult = new UserResult();

    public BroadcastUserResult getBroadcastUserResult() {
        return broadcastUserResult;
    }

    public void setBroadcastUserResult(BroadcastUserResult broadcastUserResult) {
        this.broadcastUserResult = broadcastUserResult;
    }

    public UserResult getUserResult() {
        return userResult;
    }

    public void setUserResult(UserResult userResult) {
        this.userResult = userResult;
    }

    /**
     * The rooms found.
     */
    public static class BroadcastUserResult {
        /**
         * getResult() returns this list itself, not a copy, so callers that add to it change the
         * stored results.
         */
        private List<RoomInfo> result = new ArrayList<>();

        public List<RoomInfo> getResult() {
            return result;
        }

        public void setResult(List<RoomInfo> result) {
            this.result = result;
        }
    }

    /**
     * The users found.
     */
    public static class UserResult {
        /**
         * Entries are of the nested type Result, the user record below, not a generic result
         * wrapper.
         */
        private List<Result> result = new ArrayList<>();

        public List<Result> getResult() {
            return result;
        }

        public void setResult(List<Result> result) {
            this.result = result;
        }
    }

    /**
     * A room found: status 1 means live now.
     */
    public static class RoomInfo {
        private long roomId;
        private String roomName = "";
        private String headimgUrl = "";
        private String nickname = "";
        /**
         * Starts at 0, so a room whose status was never set does not read as live.
         */
        private int status;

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

    /**
     * A user found: numId differs from userId when the user has a special number.
     */
    public static class Result {
        /**
         * userId and numId are longs set independently; nothing here derives one from the other,
         * so both setters must be called even when the values are equal.
         */
        private long userId;
        private long numId;
        private String headimgUrl = "";
        private String nickname = "";
        /**
         * sex and age start at 0 like every number here, so an entry that never had them set shows
         * 0.
         */
        private int sex;
        private int age;

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public long getNumId() {
            return numId;
        }

        public void setNumId(long numId) {
            this.numId = numId;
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

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }
    }
}
