/*
 * Declares the same public fields and types as Joke, yet is a separate type.
 */
package com.live.voice_room.bussness.live.data.bean;

public class SendJoke {
    public long diamondAalance;
    public int wealthLevel;
    public int wealthNum;
    public int charmLevel;
    public int charmNum;
    public int platformLevel;
    public int activeNum;
}
