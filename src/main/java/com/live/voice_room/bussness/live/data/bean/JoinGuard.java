/*
 * Carries one public String field that callers read and write directly.
 */
package com.live.voice_room.bussness.live.data.bean;

public class JoinGuard {
    public String diamondAalance;
}
