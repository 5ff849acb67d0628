/*
 * Pairs the owned-gift and not-owned-gift result maps of a gift wall, each set and read through
 * its own accessor; either stays null until its setter runs.
 */
package com.live.voice_room.bussness.user.userInfo.data.bean;

public class GiftWall {

    private  HaverGiftResultMap haverGiftResultMap;
    private  NoHaverGiftResultMap noHaverGiftResultMap;

    public void setHaverGiftResultMap(HaverGiftResultMap data){
        haverGiftResultMap = data;
    }
    public HaverGiftResultMap getHaverGiftResultMap(){
        return  haverGiftResultMap;
    }

    public void setNoHaverGiftResultMap(NoHaverGiftResultMap data){
        noHaverGiftResultMap = data;
    }
    public  NoHaverGiftResultMap getNoHaverGiftResultMap(){
        return  noHaverGiftResultMap;
    }
}
