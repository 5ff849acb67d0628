/*
 * Callback interface whose one method takes any number of untyped arguments.
 */
package com.live.voice_room.common.listener;

public interface TestListener {

    void onConfirm(Object... data);

}
