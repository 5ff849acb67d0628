// Stand-in for the Agora video-capture kit (not served): a frame preprocessor (e.g. beauty) that
// CameraVideoManager runs; the stand-in captures no frames, so only the lifecycle is called.
package io.agora.capture.framework.modules.processors;

public interface IPreprocessor {
    default void initPreprocessor() {}

    default void enablePreProcess(boolean enabled) {}

    default void releasePreprocessor() {}
}
