package com.live.voice_room.bussness.square.data.bean;

/**
 * Reply of the "my coupon" look-up. No caller reads its fields yet, so it declares none; the
 * reply is only used as a signal that the request succeeded.
 */
public class MyCoupon {
}
