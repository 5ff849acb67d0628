// Stand-in for the FlowCamera capture view (not served; it drives CameraX): a plain stand-in
// that keeps its settings but shows no preview and never captures; its listeners stay silent.
package com.hbzhou.open.flowcamera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.lifecycle.LifecycleOwner;

import com.hbzhou.open.flowcamera.listener.ClickListener;
import com.hbzhou.open.flowcamera.listener.FlowCameraListener;

public class FlowCameraView extends FrameLayout {
    private FlowCameraListener flowCameraListener;
    private ClickListener leftClickListener;
    private int captureMode;
    private int maxTime = 10;
    private int minTime = 1;

    public FlowCameraView(Context context) {
        this(context, null);
    }

    public FlowCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBindToLifecycle(LifecycleOwner owner) {
    }

    public void setCaptureMode(int mode) {
        captureMode = mode;
    }

    public void setRecordVideoMaxTime(int seconds) {
        maxTime = seconds;
    }

    public void setRecordVideoMinTime(int seconds) {
        minTime = seconds;
    }

    public void setFlowCameraListener(FlowCameraListener listener) {
        flowCameraListener = listener;
    }

    public void setLeftClickListener(ClickListener listener) {
        leftClickListener = listener;
    }
}
