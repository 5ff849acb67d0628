/*
 * Extends the library's standard video player with a cover image, a label that counts down
 * remaining time, automatic fullscreen, and a drag-to-dismiss gesture in fullscreen. Tapping
 * clickView presses the start button and, once the video is prepared in the inline view, also
 * opens fullscreen; startAfterPrepared does the same when playback begins. The base class builds a
 * separate player instance for fullscreen and small windows, so startWindowFullscreen,
 * showSmallVideo and cloneParams copy the time text, cover URL and animation flag into that
 * instance and set which controls it shows. In fullscreen, vertical drags on the surface or the
 * thumb move and shrink the view; on release, a long enough drag exits fullscreen, and a shorter
 * one snaps the view back. byStartedClick records that the user has touched the controls, so the
 * playing states hide the bottom bar and start button only before any such touch.
 */
package com.live.voice_room.bussness.square.util.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privador.library.util.common.LogUtil;
import com.privador.library.util.common.ToastUtil;
import com.privador.library.util.common.ViewUtil;
import com.privador.library.util.glide.ImageUtil;
import com.live.voice_room.R;
import com.live.voice_room.app.MyApp;
import com.live.voice_room.bussness.live.manager.LiveRoomManager;
import com.live.voice_room.common.CommonDateFormatUtil;
import com.live.voice_room.common.widget.gsy_video.VideoAllCallBackGsyNew;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

/**
 * 自定义视频播放器
 */
public class MyVideoPlayer extends StandardGSYVideoPlayer {
    /**
     * Log tag passed to LogUtil in the completion callbacks.
     */
    private String TAG = MyVideoPlayer.class.getName();
    //适配点击时间区域
    private View clickView;
    private View start;
    //视频时长
    private TextView timeVideoTv;
    /**
     * Text restored to timeVideoTv on completion and copied into the fullscreen instance.
     */
    private String videoTime;

    /**
     * Down position recorded by the thumb touch listener, kept apart from the base class's own
     * touch fields.
     */
    protected float mDownX2;
    protected float mDownY2;
    /**
     * Sum of vertical drag steps, counting only steps under 80 px; dragUpView compares it against
     * 120 and then resets it.
     */
    private float totalScrollY = 0f;
    /**
     * Set by a UI toggle tap or a seek-bar touch, and cleared when the UI returns to normal.
     */
    protected boolean byStartedClick;
    private ImageView mCoverImage;
    /**
     * Kept so the fullscreen copy can load the same cover.
     */
    private String mCoverOriginUrl;

    /**
     * Each constructor calls init after super has inflated getLayoutId, since init looks up views
     * from that layout.
     */
    public MyVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
        init();
    }

    public MyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyVideoPlayer(Context context) {
        super(context);
        init();
    }

    private void init() {
        timeVideoTv = findViewById(R.id.timeVideoTv);
        clickView = findViewById(com.chunfeng.live.cavs.R.id.clickView);
        start = findViewById(R.id.start);
        // Outside fullscreen, a tap both toggles playback and, once prepared, opens fullscreen;
        // before preparation, only the start action runs.
        clickView.setOnClickListener(v -> {
            start.performClick();
            if (mHadPrepared && !mIfCurrentIsFullscreen) {
                getFullscreenButton().performClick();
            }
        });
        mCoverImage = findViewById(R.id.thumbImage);
        // The thumb is shown in the states before playback and after an error.
        if (mThumbImageViewLayout != null &&
                (mCurrentState == -1 || mCurrentState == CURRENT_STATE_NORMAL || mCurrentState == CURRENT_STATE_ERROR)) {
            mThumbImageViewLayout.setVisibility(VISIBLE);
        }
        // A static setting, so it applies to every player that uses GSYVideoType, not just this
        // one.
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT);

        // Leaving fullscreen pauses playback instead of continuing it in the inline view.
        setVideoAllCallBack(new VideoAllCallBackGsyNew() {
            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                super.onQuitFullscreen(url, objects);
                MyVideoPlayer.this.onVideoPause();
            }
        });

        // Returns false so the thumb's other touch handling, such as clicks, still runs; deltas
        // are measured from the down point.
        getThumbImageViewLayout().setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getX();
                float y = event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mDownX2 = x;
                        mDownY2 = y;
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        float deltaX = x - mDownX2;
                        float deltaY = y - mDownY2;
                        dragMoveView(deltaX, deltaY, y);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                        dragUpView();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    public void setVideoTime(String mVideoTime) {
        this.videoTime = mVideoTime;
        timeVideoTv.setText(mVideoTime);
    }

    /**
     * The container stays transparent behind a black player, so the dimmed background is not shown
     * while dragging.
     */
    @Override
    protected void resolveFullVideoShow(Context context, GSYBaseVideoPlayer gsyVideoPlayer, FrameLayout frameLayout) {
        super.resolveFullVideoShow(context, gsyVideoPlayer, frameLayout);
        frameLayout.setBackgroundColor(Color.TRANSPARENT);
        gsyVideoPlayer.setBackgroundColor(Color.BLACK);
    }

    @Override
    protected void touchSurfaceMove(float deltaX, float deltaY, float y) {
        dragMoveView(deltaX, deltaY, y);
    }

    @Override
    protected void touchSurfaceUp() {
        super.touchSurfaceUp();
        dragUpView();
    }

    /**
     * Moves the view by deltaY and scales it by its distance from the top: a top of 400 on a 2000
     * px screen gives percent 0.2 and scale 0.8; once scale would drop to 0.6 or below, it keeps
     * its last value.
     */
    private void dragMoveView(float deltaX, float deltaY, float y) {
        if (!mIfCurrentIsFullscreen)
            return;
        if (Math.abs(deltaY) < 80) {
            totalScrollY += deltaY;
        }
        MyVideoPlayer videoPlayer = this;
        videoPlayer.offsetTopAndBottom((int) deltaY);

        float percent = (float) Math.abs(videoPlayer.getTop()) * 1.0f / ViewUtil.getScreenHeight();
        float scale = (float) (1 - percent);

        if ((scale > 0.6)) {
            videoPlayer.setScaleX(scale);
            videoPlayer.setScaleY(scale);
        }
    }

    /**
     * For a long drag, the shrunken size becomes real layout params at scale 1, so the view keeps
     * its look while fullscreen closes; for example, width 1080 at scale 0.8 becomes 864 wide with
     * a left margin of 108. The click is posted so it runs after that layout change.
     */
    private void dragUpView() {
        if (!mIfCurrentIsFullscreen)
            return;
        if (Math.abs(totalScrollY) > 120) {
            float nowScale = getScaleX();
            float nowWidth = getWidth() * nowScale;
            float nowHeight = getHeight() * nowScale;
            FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams((int) nowWidth, (int) nowHeight);
            mLayoutParams.topMargin = getTop();
            mLayoutParams.leftMargin = (int) (getWidth() - nowWidth) / 2;
            setLayoutParams(mLayoutParams);
            offsetTopAndBottom((int) totalScrollY);
            setScaleX(1f);
            setScaleY(1f);
            post(new Runnable() {
                public void run() {
                    getFullscreenButton().performClick();
                }
            });
        } else {
            // A short drag resets the offset to a top of zero and the scale to full size.
            offsetTopAndBottom(-getTop());
            setScaleX(1f);
            setScaleY(1f);
        }
        totalScrollY = 0f;
    }

    /**
     * Inside a live room, playback is refused with a toast.
     */
    @Override
    public void clickStartIcon() {
        if (LiveRoomManager.Companion.getInstance().isLiveRoom()) {
            ToastUtil.showMsg(R.string.live_mute_play);
        } else {
            super.clickStartIcon();
        }
    }

    @Override
    public int getShrinkImageRes() {
        return R.mipmap.sq_small;
    }

    @Override
    public int getEnlargeImageRes() {
        return R.mipmap.sq_full;
    }

    @Override
    public int getLayoutId() {
        return R.layout.square_widget_video_player;
    }

    public void loadCoverImage(String url) {
        this.mCoverOriginUrl = url;
        ImageUtil.loadRoundImg(MyApp.mContext, mCoverImage, url, 0, R.drawable.img_loading_default_275_164, R.drawable.img_video_error_275_164);
    }

    /**
     * The cast assumes the base class builds the fullscreen copy as this class; fields that the
     * base class does not carry over are set on it here.
     */
    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        MyVideoPlayer mySquareCoverVideo = (MyVideoPlayer) super.startWindowFullscreen(context, actionBar, statusBar);
        mySquareCoverVideo.setVideoTime(videoTime);
        mySquareCoverVideo.loadCoverImage(mCoverOriginUrl);
        ((ImageView) mySquareCoverVideo.findViewById(R.id.thumbImage)).setScaleType(ImageView.ScaleType.FIT_CENTER);
        mySquareCoverVideo.getBackButton().setVisibility(View.VISIBLE);
        mySquareCoverVideo.findViewById(R.id.fullscreen).setVisibility(View.VISIBLE);
        mySquareCoverVideo.findViewById(R.id.timeVideoTv).setVisibility(View.VISIBLE);
        return mySquareCoverVideo;
    }

    /**
     * The small-window copy loses its start button entirely; once the field is null,
     * updateStartImage's instanceof check skips it.
     */
    @Override
    public GSYBaseVideoPlayer showSmallVideo(Point size, boolean actionBar, boolean statusBar) {
        MyVideoPlayer mySquareCoverVideo = (MyVideoPlayer) super.showSmallVideo(size, actionBar, statusBar);
        mySquareCoverVideo.mStartButton.setVisibility(GONE);
        mySquareCoverVideo.mStartButton = null;
        ((ImageView) mySquareCoverVideo.findViewById(R.id.thumbImage)).setScaleType(ImageView.ScaleType.CENTER_CROP);
        mySquareCoverVideo.getBackButton().setVisibility(View.GONE);
        mySquareCoverVideo.findViewById(R.id.fullscreen).setVisibility(View.GONE);
        mySquareCoverVideo.findViewById(R.id.timeVideoTv).setVisibility(View.GONE);
        return mySquareCoverVideo;
    }

    /**
     * Adds the full-animation flag to what the base class copies between the inline and fullscreen
     * instances.
     */
    @Override
    protected void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        super.cloneParams(from, to);
        MyVideoPlayer sf = (MyVideoPlayer) from;
        MyVideoPlayer st = (MyVideoPlayer) to;
        st.mShowFullAnimation = sf.mShowFullAnimation;
    }

    /**
     * Exits early until the fullscreen animation has ended. The orientation helper supplies a
     * delay for returning to portrait, which counts only when the full animation is enabled.
     */
    @Override
    protected void clearFullscreenLayout() {
        if (!mFullAnimEnd)
            return;
        mIfCurrentIsFullscreen = false;

        int delay = 0;

        if (mOrientationUtils != null) {
            delay = mOrientationUtils.backToProtVideo();
            mOrientationUtils.setEnable(false);
            if (mOrientationUtils != null) {
                mOrientationUtils.releaseListener();
                mOrientationUtils = null;
            }
        }

        if (!mShowFullAnimation)
            delay = 0;

        ViewGroup vp = (CommonUtil.scanForActivity(getContext())).findViewById(android.R.id.content);

        // The fullscreen copy is found by its id under the activity's content view and marked as
        // no longer fullscreen before backToNormal runs.
        View oldF = vp.findViewById(this.getFullId());

        if (oldF != null) {
            MyVideoPlayer gsyVideoPlayer = (MyVideoPlayer) oldF;
            gsyVideoPlayer.mIfCurrentIsFullscreen = false;
        }

        if (delay == 0) {
            backToNormal();
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    backToNormal();
                }
            }, delay);
        }
    }

    /**
     * The cover is hidden once frames arrive, except after auto-completion, so a finished video
     * keeps showing its cover.
     */
    @Override
    public void onSurfaceUpdated(Surface surface) {
        super.onSurfaceUpdated(surface);
        if (mThumbImageViewLayout != null && mThumbImageViewLayout.getVisibility() == VISIBLE) {
            if (mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
                return;
            }
            mThumbImageViewLayout.setVisibility(INVISIBLE);
        }
    }

    /**
     * Blocks every base-class attempt to hide the thumb, so only the surface callbacks here can
     * hide it.
     */
    @Override
    protected void setViewShowState(View view, int visibility) {
        if (view == mThumbImageViewLayout && visibility != VISIBLE) {
            return;
        }
        super.setViewShowState(view, visibility);
    }

    @Override
    public void onSurfaceAvailable(Surface surface) {
        super.onSurfaceAvailable(surface);
        // With a non-texture render type the cover is hidden as soon as the surface exists,
        // without waiting for a frame update.
        if (GSYVideoType.getRenderType() != GSYVideoType.TEXTURE) {
            if (mThumbImageViewLayout != null && mThumbImageViewLayout.getVisibility() == VISIBLE) {
                mThumbImageViewLayout.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    protected void onClickUiToggle(MotionEvent e) {
        // With fullscreen locked, a tap only reveals the lock button.
        if (mIfCurrentIsFullscreen && mLockCurScreen && mNeedLockFull) {
            setViewShowState(mLockScreen, VISIBLE);
            return;
        }
        byStartedClick = true;
        super.onClickUiToggle(e);
    }

    @Override
    protected void changeUiToNormal() {
        super.changeUiToNormal();
        byStartedClick = false;
    }

    @Override
    protected void changeUiToPreparingShow() {
        super.changeUiToPreparingShow();
        Debuger.printfLog("Sample changeUiToPreparingShow");
        // The controls stay hidden while preparing, whatever byStartedClick says.
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
    }

    @Override
    protected void changeUiToPlayingBufferingShow() {
        super.changeUiToPlayingBufferingShow();
        Debuger.printfLog("Sample changeUiToPlayingBufferingShow");
        if (!byStartedClick) {
            setViewShowState(mBottomContainer, INVISIBLE);
            setViewShowState(mStartButton, INVISIBLE);
        }
    }

    @Override
    protected void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        Debuger.printfLog("Sample changeUiToPlayingShow");
        if (!byStartedClick) {
            setViewShowState(mBottomContainer, INVISIBLE);
            setViewShowState(mStartButton, INVISIBLE);
        }
    }

    /**
     * On start, the controls are hidden and only the thin bottom progress bar is shown, the
     * listener is told, and an inline player switches to fullscreen.
     */
    @Override
    public void startAfterPrepared() {
        super.startAfterPrepared();
        Debuger.printfLog("Sample startAfterPrepared");
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mBottomProgressBar, VISIBLE);
        if (listener != null) {
            listener.startPlay();
        }
        if (!mIfCurrentIsFullscreen) {
            getFullscreenButton().performClick();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        byStartedClick = true;
        super.onStartTrackingTouch(seekBar);
    }

    //----------状态回调
    @Override
    public void updateStartImage() {
        // Start icon shows stop while playing, error in the error state, and start otherwise.
        if (mStartButton instanceof ImageView) {
            ImageView imageView = (ImageView) mStartButton;
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                imageView.setImageResource(R.mipmap.ic_square_record_voice_stop);
            } else if (mCurrentState == CURRENT_STATE_ERROR) {
                imageView.setImageResource(R.mipmap.ic_square_record_voice_error);
            } else {
                imageView.setImageResource(R.mipmap.ic_square_record_voice_start);
            }
        }
    }

    /**
     * Does not call super; it shows the thumb again and puts the full duration back in place of
     * the countdown.
     */
    @Override
    public void changeUiToCompleteShow() {
        findViewById(R.id.thumb).setVisibility(View.VISIBLE);
        timeVideoTv.setText(videoTime);
        setViewShowState(mStartButton, VISIBLE);
        updateStartImage();
    }

    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();
        LogUtil.iNotToFile(TAG, "video onAutoCompletion");
        setViewShowState(mStartButton, VISIBLE);
        updateStartImage();
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        LogUtil.iNotToFile(TAG, "video onCompletion");
        // Puts the stored duration text back on the label.
        setVideoTime(videoTime);
    }

    /**
     * Does not call super, so the label shows only the remaining time, totalTime minus
     * currentTime; for example, 60000 and 15000 format 45000.
     */
    @Override
    protected void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime, boolean forceChange) {
        timeVideoTv.setText(CommonDateFormatUtil.INSTANCE.getMediaTime(totalTime - currentTime));
    }

    public ImageView getCoverImage() {
        return mCoverImage;
    }

    //暴露视频开始播放监听
    public interface OnMyVideoListener {
        void startPlay();
    }

    /**
     * Optional; startAfterPrepared calls it only when set.
     */
    public OnMyVideoListener listener;
}
