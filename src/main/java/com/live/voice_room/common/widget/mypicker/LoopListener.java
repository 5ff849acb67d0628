/*
 * Callback interface with one method that receives an int named current.
 */
package com.live.voice_room.common.widget.mypicker;

public interface LoopListener {
    void onItemSelect(int current);
}
