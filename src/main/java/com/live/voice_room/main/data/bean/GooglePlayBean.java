package com.live.voice_room.main.data.bean;

/**
 * Reply of the store purchase check. No caller reads its fields, so it declares none.
 */
public class GooglePlayBean {
}
