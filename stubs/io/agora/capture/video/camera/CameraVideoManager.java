// Stand-in for the Agora video-capture kit (not served; it drives the camera): a plain stand-in
// that keeps its settings and the preview view but captures and draws nothing.
package io.agora.capture.video.camera;

import android.content.Context;
import android.view.View;

import io.agora.capture.framework.modules.processors.IPreprocessor;

public class CameraVideoManager {
    private final IPreprocessor preprocessor;
    private View localPreview;
    private int facing;
    private boolean capturing;

    public CameraVideoManager(Context context, IPreprocessor preprocessor) {
        this.preprocessor = preprocessor;
    }

    public IPreprocessor getPreprocessor() {
        return preprocessor;
    }

    public void setPictureSize(int width, int height) {}

    public void setFrameRate(int frameRate) {}

    public void setFacing(int facing) {
        this.facing = facing;
    }

    public void setLocalPreviewMirror(int mode) {}

    public void setLocalPreview(View view) {
        localPreview = view;
    }

    public void startCapture() {
        if (capturing) return;
        capturing = true;
        if (preprocessor != null) preprocessor.initPreprocessor();
    }

    public void stopCapture() {
        if (!capturing) return;
        capturing = false;
        if (preprocessor != null) preprocessor.releasePreprocessor();
    }

    public void switchCamera() {
        facing = facing == 0 ? 1 : 0;
    }
}
