/*
 * Declares an empty class with no fields, so an instance carries only its type.
 */
package com.live.voice_room.bussness.user.anchorCenter.data.bean

class FinishPageBus{
}
