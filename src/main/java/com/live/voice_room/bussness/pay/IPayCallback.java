/*
 * Single-method callback through which payment code passes back a wxAppid string.
 */
package com.live.voice_room.bussness.pay;

public interface IPayCallback {
    void callback(String wxAppid);
}
