package com.live.voice_room.common.widget.gsy_video;

import android.content.Context;
import android.util.AttributeSet;

import com.live.voice_room.R;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * A video player without any controls: only the video surface is shown (e.g. a splash video).
 */
public class EmptyControlVideoView extends StandardGSYVideoPlayer {

    public EmptyControlVideoView(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public EmptyControlVideoView(Context context) {
        super(context);
    }

    public EmptyControlVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_video_empty_control;
    }
}
