// Stand-in for the GSYVideoPlayer library's player view (not served; it decodes with ExoPlayer or
// ijk and draws on a texture): a plain stand-in that decodes and draws nothing but runs the
// player's states, UI hooks and callbacks as the real one does: start -> PREPARING, then
// onPrepared/startAfterPrepared (PLAYING); unless looping, auto-completion after PLAY_MS; pause,
// resume, release; full screen and small window as a copy of the same class over the activity.
// It inflates getLayoutId() and looks up its controls by id name: start, thumb, back, title,
// fullscreen, layout_bottom, bottom_progressbar, lock_screen, surface_container.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import java.io.File;
import java.util.Map;

public abstract class GSYBaseVideoPlayer extends FrameLayout implements SeekBar.OnSeekBarChangeListener {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;
    /**
     * Both ids are generated at run time in this stub, while the library uses fixed resource ids,
     * so they must be read from these fields.
     */
    public static final int FULLSCREEN_ID = View.generateViewId();
    public static final int SMALL_ID = View.generateViewId();
    /** How long the stand-in "plays" before auto-completion. */
    public static final long PLAY_MS = 3000;

    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    protected int mCurrentState = -1;
    protected boolean mHadPrepared;
    protected boolean mIfCurrentIsFullscreen;
    protected boolean mShowFullAnimation = true;
    protected boolean mFullAnimEnd = true;
    protected boolean mLockCurScreen;
    protected boolean mNeedLockFull;
    protected boolean mLooping;
    protected boolean mLockLand;
    protected boolean mAutoFullWithSize;
    protected boolean mReleaseWhenLossAudio = true;
    protected boolean mIsTouchWiget = true;
    protected String mUrl;
    protected String mTitle;
    protected String mPlayTag = "";
    protected int mPlayPosition = -22;
    protected VideoAllCallBack mVideoAllCallBack;
    protected OrientationUtils mOrientationUtils;
    protected GSYBaseVideoPlayer mFullOwner;

    protected View mStartButton;
    protected View mThumbImageViewLayout;
    protected View mBottomContainer;
    protected View mBottomProgressBar;
    protected View mLockScreen;
    protected ViewGroup mTextureViewContainer;
    protected ImageView mBackButton;
    protected ImageView mFullscreenButton;
    protected TextView mTitleTextView;

    public GSYBaseVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag != null && fullFlag;
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public abstract int getLayoutId();

    /**
     * Both icon getters return 0 here, and this class never uses either value on the full-screen
     * button, as the library's player does with its enlarge and shrink icons.
     */
    public int getShrinkImageRes() {
        return 0;
    }

    public int getEnlargeImageRes() {
        return 0;
    }

    protected void init(Context context) {
        int layout = getLayoutId();
        if (layout != 0) LayoutInflater.from(context).inflate(layout, this);
        mStartButton = find("start");
        mThumbImageViewLayout = find("thumb");
        mBottomContainer = find("layout_bottom");
        mBottomProgressBar = find("bottom_progressbar");
        mLockScreen = find("lock_screen");
        View container = find("surface_container");
        mTextureViewContainer = container instanceof ViewGroup ? (ViewGroup) container : null;
        View back = find("back");
        mBackButton = back instanceof ImageView ? (ImageView) back : new ImageView(context);
        View full = find("fullscreen");
        mFullscreenButton = full instanceof ImageView ? (ImageView) full : new ImageView(context);
        View title = find("title");
        mTitleTextView = title instanceof TextView ? (TextView) title : new TextView(context);

        if (mStartButton != null) mStartButton.setOnClickListener(v -> clickStartIcon());
        mFullscreenButton.setOnClickListener(v -> {
            if (mIfCurrentIsFullscreen) {
                if (mFullOwner != null) mFullOwner.clearFullscreenLayout();
            } else {
                startWindowFullscreen(getContext(), true, true);
            }
        });
        mBackButton.setOnClickListener(v -> {
            if (mIfCurrentIsFullscreen && mFullOwner != null) mFullOwner.clearFullscreenLayout();
        });
        if (mTextureViewContainer != null) {
            mTextureViewContainer.setOnClickListener(v -> onClickUiToggle(null));
        }
    }

    private View find(String idName) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    // ---- set-up

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        return setUpLazy(url, cacheWithPlay, null, null, title);
    }

    /**
     * cacheWithPlay, cachePath and mapHeadData are ignored and the result is always true, whereas
     * the library uses them for caching and request headers.
     */
    public boolean setUpLazy(String url, boolean cacheWithPlay, File cachePath, Map<String, String> mapHeadData, String title) {
        mUrl = url;
        mTitle = title;
        if (title != null) mTitleTextView.setText(title);
        if (mCurrentState != CURRENT_STATE_NORMAL) setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        mVideoAllCallBack = callBack;
    }

    public void setLooping(boolean looping) { mLooping = looping; }
    public boolean isLooping() { return mLooping; }
    public void setPlayTag(String playTag) { mPlayTag = playTag; }
    public String getPlayTag() { return mPlayTag; }
    public void setPlayPosition(int playPosition) { mPlayPosition = playPosition; }
    public int getPlayPosition() { return mPlayPosition; }
    public void setLockLand(boolean lockLand) { mLockLand = lockLand; }
    public void setAutoFullWithSize(boolean autoFullWithSize) { mAutoFullWithSize = autoFullWithSize; }
    public void setReleaseWhenLossAudio(boolean release) { mReleaseWhenLossAudio = release; }
    public void setShowFullAnimation(boolean show) { mShowFullAnimation = show; }
    public void setIsTouchWiget(boolean isTouchWiget) { mIsTouchWiget = isTouchWiget; }
    public int getCurrentState() { return mCurrentState; }
    public TextView getTitleTextView() { return mTitleTextView; }
    public ImageView getBackButton() { return mBackButton; }
    public ImageView getFullscreenButton() { return mFullscreenButton; }
    public View getThumbImageViewLayout() { return mThumbImageViewLayout != null ? mThumbImageViewLayout : this; }
    public int getFullId() { return FULLSCREEN_ID; }

    // ---- playback

    public void startPlayLogic() {
        prepareVideo();
    }

    protected void prepareVideo() {
        if (TextUtils.isEmpty(mUrl)) {
            setStateAndUi(CURRENT_STATE_ERROR);
            if (mVideoAllCallBack != null) mVideoAllCallBack.onPlayError(mUrl, mTitle, this);
            return;
        }
        GSYVideoManager m = GSYVideoManager.instance();
        GSYBaseVideoPlayer previous = m.listener();
        if (previous != null && previous != this) previous.onCompletion();
        m.setListener(this);
        m.setPlayTag(mPlayTag);
        m.setPlayPosition(mPlayPosition);
        final int gen = m.nextGeneration();
        mHadPrepared = false;
        setStateAndUi(CURRENT_STATE_PREPAREING);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onStartPrepared(mUrl, mTitle, this);
        // onPrepared follows on the next main-loop turn with no loading time; a newer playback
        // started in between raises the generation and drops this call.
        mHandler.post(() -> {
            GSYBaseVideoPlayer p = m.listener();
            if (m.generation() == gen && p != null) p.onPrepared();
        });
    }

    public void onPrepared() {
        if (mCurrentState != CURRENT_STATE_PREPAREING) return;
        mHadPrepared = true;
        if (mVideoAllCallBack != null) mVideoAllCallBack.onPrepared(mUrl, mTitle, this);
        startAfterPrepared();
    }

    public void startAfterPrepared() {
        setStateAndUi(CURRENT_STATE_PLAYING);
        scheduleCompletion();
    }

    private void scheduleCompletion() {
        final GSYVideoManager m = GSYVideoManager.instance();
        m.setPlaying(true);
        final int gen = m.nextGeneration();
        if (mLooping) return;
        mHandler.postDelayed(() -> {
            GSYBaseVideoPlayer p = m.listener();
            if (m.generation() == gen && p != null) p.onAutoCompletion();
        }, PLAY_MS);
    }

    public void clickStartIcon() {
        switch (mCurrentState) {
            case CURRENT_STATE_PLAYING:
                onVideoPause();
                if (mVideoAllCallBack != null) mVideoAllCallBack.onClickStop(mUrl, mTitle, this);
                break;
            case CURRENT_STATE_PAUSE:
                onVideoResume();
                if (mVideoAllCallBack != null) mVideoAllCallBack.onClickResume(mUrl, mTitle, this);
                break;
            case CURRENT_STATE_PREPAREING:
                break;
            default:
                if (mVideoAllCallBack != null) mVideoAllCallBack.onClickStartIcon(mUrl, mTitle, this);
                startPlayLogic();
        }
    }

    public void onVideoPause() {
        if (mCurrentState != CURRENT_STATE_PLAYING) return;
        GSYVideoManager m = GSYVideoManager.instance();
        if (m.listener() == this) {
            m.setPlaying(false);
            m.nextGeneration();
        }
        setStateAndUi(CURRENT_STATE_PAUSE);
    }

    public void onVideoResume() {
        if (mCurrentState != CURRENT_STATE_PAUSE || GSYVideoManager.instance().listener() != this) return;
        setStateAndUi(CURRENT_STATE_PLAYING);
        scheduleCompletion();
    }

    public void onAutoCompletion() {
        GSYVideoManager.instance().setPlaying(false);
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onAutoComplete(mUrl, mTitle, this);
    }

    public void onCompletion() {
        setStateAndUi(CURRENT_STATE_NORMAL);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onComplete(mUrl, mTitle, this);
    }

    public void release() {
        GSYVideoManager m = GSYVideoManager.instance();
        if (m.listener() == this) {
            m.setListener(null);
            m.setPlaying(false);
            m.nextGeneration();
        }
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    // ---- surface (nothing is drawn, so the stand-in never calls these)

    public void onSurfaceAvailable(Surface surface) {}

    public void onSurfaceUpdated(Surface surface) {}

    // ---- UI states

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        switch (state) {
            case CURRENT_STATE_NORMAL: changeUiToNormal(); break;
            case CURRENT_STATE_PREPAREING: changeUiToPreparingShow(); break;
            case CURRENT_STATE_PLAYING: changeUiToPlayingShow(); break;
            case CURRENT_STATE_PLAYING_BUFFERING_START: changeUiToPlayingBufferingShow(); break;
            case CURRENT_STATE_PAUSE: changeUiToPauseShow(); break;
            case CURRENT_STATE_AUTO_COMPLETE: changeUiToCompleteShow(); break;
            case CURRENT_STATE_ERROR: changeUiToError(); break;
            default: break;
        }
    }

    protected void setViewShowState(View view, int visibility) {
        if (view != null) view.setVisibility(visibility);
    }

    protected void changeUiToNormal() {
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        updateStartImage();
    }

    protected void changeUiToPreparingShow() {
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mThumbImageViewLayout, VISIBLE);
    }

    protected void changeUiToPlayingShow() {
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mThumbImageViewLayout, INVISIBLE);
        updateStartImage();
    }

    protected void changeUiToPlayingBufferingShow() {
        setViewShowState(mStartButton, INVISIBLE);
    }

    protected void changeUiToPauseShow() {
        setViewShowState(mStartButton, VISIBLE);
        updateStartImage();
    }

    protected void changeUiToCompleteShow() {
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        updateStartImage();
    }

    protected void changeUiToError() {
        setViewShowState(mStartButton, VISIBLE);
        updateStartImage();
    }

    /**
     * Empty in this stub, so the start button keeps one image in every state, whereas the
     * library's player swaps the play and pause icons here.
     */
    protected void updateStartImage() {}

    /**
     * Empty and never called, so no progress or time is shown; the library updates them from a
     * timer while playing.
     */
    protected void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime, boolean forceChange) {}

    // ---- touch

    protected void onClickUiToggle(MotionEvent e) {
        if (mBottomContainer != null) {
            setViewShowState(mBottomContainer, mBottomContainer.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
        }
    }

    /**
     * Both touch hooks are empty, so dragging over the video changes neither position, volume nor
     * brightness, as it does in the library.
     */
    protected void touchSurfaceMove(float deltaX, float deltaY, float y) {}

    protected void touchSurfaceUp() {}

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    /**
     * The seek bar callbacks do nothing, so dragging a seek bar never seeks, unlike the library,
     * which seeks when tracking stops.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}

    // ---- full screen and small window

    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // actionBar and statusBar are ignored, and the full screen appears at once with no
        // rotation or animation; the library hides the bars it is asked to and can animate.
        Activity activity = CommonUtil.scanForActivity(context);
        ViewGroup content = activity == null ? null : activity.findViewById(android.R.id.content);
        if (content == null) return null;
        removeCopy(content, getFullId());
        GSYBaseVideoPlayer full = makeCopy(activity, getFullId());
        if (full == null) return null;
        FrameLayout frame = new FrameLayout(activity);
        frame.setBackgroundColor(Color.BLACK);
        frame.addView(full, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        content.addView(frame, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        resolveFullVideoShow(activity, full, frame);
        mFullAnimEnd = true;
        GSYVideoManager.instance().setFullOwner(this);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onEnterFullscreen(mUrl, mTitle, full);
        return full;
    }

    public GSYBaseVideoPlayer showSmallVideo(Point size, boolean actionBar, boolean statusBar) {
        Activity activity = CommonUtil.scanForActivity(getContext());
        ViewGroup content = activity == null ? null : activity.findViewById(android.R.id.content);
        if (content == null) return null;
        removeCopy(content, SMALL_ID);
        GSYBaseVideoPlayer small = makeCopy(activity, SMALL_ID);
        if (small == null) return null;
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(small, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size.x, size.y);
        lp.gravity = Gravity.BOTTOM | Gravity.END;
        content.addView(frame, lp);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onEnterSmallWidget(mUrl, mTitle, small);
        return small;
    }

    private GSYBaseVideoPlayer makeCopy(Context context, int id) {
        GSYBaseVideoPlayer copy;
        try {
            copy = getClass().getConstructor(Context.class, Boolean.class).newInstance(context, id == FULLSCREEN_ID);
        } catch (Exception e) {
            throw new IllegalStateException(getClass().getName() + " needs a (Context, Boolean) constructor", e);
        }
        copy.setId(id);
        copy.mFullOwner = this;
        cloneParams(this, copy);
        copy.mIfCurrentIsFullscreen = id == FULLSCREEN_ID;
        GSYVideoManager m = GSYVideoManager.instance();
        if (m.listener() == this) m.setListener(copy);
        copy.setStateAndUi(mCurrentState);
        return copy;
    }

    private static void removeCopy(ViewGroup content, int id) {
        View old = content.findViewById(id);
        if (old != null && old.getParent() instanceof View) content.removeView((View) old.getParent());
    }

    protected void resolveFullVideoShow(Context context, GSYBaseVideoPlayer gsyVideoPlayer, FrameLayout frameLayout) {}

    /**
     * Only these fields reach the copy, so values given to setAutoFullWithSize,
     * setReleaseWhenLossAudio and setIsTouchWiget are not carried over, whereas the library clones
     * many more settings.
     */
    protected void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        to.mUrl = from.mUrl;
        to.mTitle = from.mTitle;
        to.mPlayTag = from.mPlayTag;
        to.mPlayPosition = from.mPlayPosition;
        to.mLooping = from.mLooping;
        to.mHadPrepared = from.mHadPrepared;
        to.mCurrentState = from.mCurrentState;
        to.mVideoAllCallBack = from.mVideoAllCallBack;
        to.mShowFullAnimation = from.mShowFullAnimation;
        to.mLockLand = from.mLockLand;
    }

    /** Called by GSYVideoManager.backFromWindowFull on the player that opened the full screen. */
    public void onBackFullscreen() {
        clearFullscreenLayout();
    }

    protected void clearFullscreenLayout() {
        mIfCurrentIsFullscreen = false;
        backToNormal();
    }

    /**
     * The copy is removed and the state restored at once, with no exit animation or orientation
     * delay as in the library.
     */
    protected void backToNormal() {
        Activity activity = CommonUtil.scanForActivity(getContext());
        ViewGroup content = activity == null ? null : activity.findViewById(android.R.id.content);
        View full = content == null ? null : content.findViewById(getFullId());
        int state = mCurrentState;
        GSYVideoManager m = GSYVideoManager.instance();
        if (full instanceof GSYBaseVideoPlayer) {
            GSYBaseVideoPlayer copy = (GSYBaseVideoPlayer) full;
            state = copy.mCurrentState;
            mHadPrepared = copy.mHadPrepared;
            if (m.listener() == copy) m.setListener(this);
            removeCopy(content, getFullId());
        }
        if (m.getFullOwner() == this) m.setFullOwner(null);
        mIfCurrentIsFullscreen = false;
        setStateAndUi(state);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onQuitFullscreen(mUrl, mTitle, this);
    }
}
