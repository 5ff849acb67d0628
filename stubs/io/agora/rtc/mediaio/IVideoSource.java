// Stand-in for the Agora RTC SDK 3.x (native engine, not usable here): a custom video source
// handed to RtcEngine.setVideoSource; the stand-in engine only calls its lifecycle methods.
package io.agora.rtc.mediaio;

public interface IVideoSource {
    default boolean onInitialize() { return true; }

    default boolean onStart() { return true; }

    default void onStop() {}

    default void onDispose() {}
}
