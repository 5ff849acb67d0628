/*
 * Empty class with no fields or methods; only its type carries meaning.
 */
package com.live.voice_room.event;

public class FinishApply {
}
