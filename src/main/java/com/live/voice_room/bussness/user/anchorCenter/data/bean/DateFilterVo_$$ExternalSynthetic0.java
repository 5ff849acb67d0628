/*
 * An empty public class in the bean package, with no fields, methods or state.
 */
package com.live.voice_room.bussness.user.anchorCenter.data.bean;

public class DateFilterVo_$$ExternalSynthetic0 {
}
