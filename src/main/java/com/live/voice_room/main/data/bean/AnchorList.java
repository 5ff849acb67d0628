/*
 * Holds one page of anchors as plain mutable fields: a page count, a totals object and a list of
 * Anchor entries, each read and replaced through a getter/setter pair with no checks. The totals
 * and the list start as fresh empty objects, so a new page reads without nulls until a setter
 * stores null.
 */
package com.live.voice_room.main.data.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a guild's anchors, with the number of them.
 */
public class AnchorList {
    /**
     * Number of pages the list spans; stays 0 until set, and nothing here ties it to the size of
     * result.
     */
    private int totalPage;
    /**
     * Starts as an empty Properties so getProperties() returns an object even when nothing was
     * set; setProperties(null) replaces it with null.
     */
    private Properties properties = new Properties();
    /**
     * getResult() hands back this same list, not a copy, so adding or removing through it changes
     * this page.
     */
    private List<Anchor> result = new ArrayList<>();

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    public List<Anchor> getResult() {
        return result;
    }

    public void setResult(List<Anchor> result) {
        this.result = result;
    }

    /**
     * Totals of the whole list: startLiveCount is how many anchors the guild has (the page's member number).
     */
    public static class Properties {
        private int startLiveCount;

        public int getStartLiveCount() {
            return startLiveCount;
        }

        public void setStartLiveCount(int startLiveCount) {
            this.startLiveCount = startLiveCount;
        }
    }

    /**
     * One anchor. status 1 means live now, in the room roomId; sex 1 is male.
     */
    public static class Anchor {
        private long userId;
        /**
         * Keeps its 0 default when nothing sets it, so this field alone cannot tell an unset room
         * from a room whose id is 0.
         */
        private long roomId;
        private String headimgUrl = "";
        private String nickname = "";
        private int age;
        private int sex;
        private int status;

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public long getRoomId() {
            return roomId;
        }

        public void setRoomId(long roomId) {
            this.roomId = roomId;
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

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
