/*
 * Groups public long and int fields with no methods; callers access each field directly.
 */
package com.live.voice_room.bussness.live.data.bean;

public class Joke {
    public long diamondAalance;
    public int wealthLevel;
    public int wealthNum;
    public int charmLevel;
    public int charmNum;
    public int platformLevel;
    public int activeNum;
}
