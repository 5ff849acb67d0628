/*
 * Holds one mutable show flag; as a data class it compares by value.
 */
package com.live.voice_room.bussness.live.view.dialog.gift

data class GiftDialogShowBus(var isShow :Boolean)
