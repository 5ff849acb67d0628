/*
 * Holds one public int, isOneGive, which is 0 until assigned.
 */
package com.live.voice_room.bussness.square.data.bean;

public class SquareUpdate {
    public int isOneGive;
}
