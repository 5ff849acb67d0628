/*
 * Carries one public long, expireTime, set by the only constructor but also writable directly.
 */
package com.live.voice_room.event;

public class OpenNoble {
    public long expireTime; // 到期时间

    public OpenNoble(long expireTime) {
        this.expireTime = expireTime;
    }
}
