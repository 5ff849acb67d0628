/*
 * Holds one page of rooms the same way AnchorList holds anchors: a page count, a Properties totals
 * object and a list of Room entries, all mutable through getter/setter pairs. The totals object
 * and the list start as fresh empty instances, so a new page reads without nulls until a setter
 * stores null.
 */
package com.live.voice_room.main.data.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a guild's rooms, with the number of them live now.
 */
public class RoomList {
    private int totalPage;
    /**
     * A RoomList.Properties, a separate type from AnchorList.Properties even though both hold only
     * startLiveCount.
     */
    private Properties properties = new Properties();
    /**
     * getResult() returns this list itself, so changes made through it show on this page.
     */
    private List<Room> result = new ArrayList<>();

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

    public List<Room> getResult() {
        return result;
    }

    public void setResult(List<Room> result) {
        this.result = result;
    }

    /**
     * Totals of the whole list: startLiveCount is how many are live now.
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
     * One room: status 0 is idle, any other value live.
     */
    public static class Room {
        private long id;
        private String roomName = "";
        private String coverImg = "";
        /**
         * Starts at 0, the idle value, so a room never given a status reads as idle.
         */
        private int status;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getRoomName() {
            return roomName;
        }

        public void setRoomName(String roomName) {
            this.roomName = roomName;
        }

        public String getCoverImg() {
            return coverImg;
        }

        public void setCoverImg(String coverImg) {
            this.coverImg = coverImg;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
