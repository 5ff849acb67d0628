/*
 * Runs a splash screen that fetches one banner, plays it as a looping video or shows it as an
 * image, then counts down before handing control back through the listener. Two events must both
 * finish before anything is shown: the banner load and an outside check reported by
 * updateCheckComplete. bannerReady is the handshake between them. Whichever event arrives first
 * only records its state, and the second one acts, either showing the banner or jumping to main.
 * The host must set the listener, forward onResume and onPause so the countdown can tick, and call
 * onRecycle to stop the timer and free the player.
 */
package com.live.voice_room.main.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.common.widget.gsy_video.EmptyControlVideoView
import com.live.voice_room.common.widget.gsy_video.VideoAllCallBackGsyNew
import com.live.voice_room.main.data.api.MainApi
import com.live.voice_room.main.data.bean.BannerBean
import com.live.voice_room.util.UserUtil
import com.shuyu.gsyvideoplayer.GSYVideoManager
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.main_splash_widget_view.view.*
import java.util.concurrent.TimeUnit

class SplashView : FrameLayout, View.OnClickListener {

    private var countdownDisposable: Disposable? = null
    private var listener: SplashViewListener? = null
    /**
     * Seconds left to show; each tick decrements it only while the view is resumed.
     */
    private var countTime = 5
    var bannerReady = 0 // 0讀取中 1成功 -1失敗 -2成功回家開始讀圖(啟動時會做)
    private var banner: BannerBean? = null
    /**
     * Stays false until the host calls onResume, so ticks before then are dropped without counting
     * down.
     */
    private var isResume = false

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    private fun init(context: Context) {
        inflate(context, R.layout.main_splash_widget_view, this)
        initView()
    }

    private fun initView() {
        timeTv.setClickNotDoubleListener(this)
        clickView.setClickNotDoubleListener(this)
        // Looping keeps the video playing for the whole countdown.
        playerView.isLooping = true
        playerView.setVideoAllCallBack(object : VideoAllCallBackGsyNew(){
            override fun onPrepared(url: String?, vararg objects: Any?) {
                super.onPrepared(url, *objects)
                // If the outside check already set state 1, the banner is shown now; otherwise
                // state 1 records that the video is ready and updateCheckComplete shows it later.
                if(bannerReady == 1){
                    startShowBanner()
                }else{
                    bannerReady = 1
                }
            }

            override fun onPlayError(url: String?, vararg objects: Any?) {
                super.onPlayError(url, *objects)
                // A play error after the check is done leaves at once; before the check, -1 makes
                // updateCheckComplete leave instead.
                if (bannerReady == 1) {
                    listener?.jumpToMain()
                } else {
                    bannerReady = -1
                }
            }
        })
    }

    override fun onClick(v: View?) {
        when (v) {
            timeTv -> {
                listener?.jumpToMain()
            }
            clickView -> {
                banner?.let {
                    listener?.bannerClick(it)
                    // Clearing the banner makes later taps on the click area do nothing, so
                    // bannerClick fires at most once per loaded banner.
                    banner = null
                }
            }
        }
    }

    fun updateCheckComplete() {
        // -2 means loading was skipped for lack of a device id. Setting 1 before retrying makes
        // any outcome of that retry act at once, including another empty id, which then jumps to
        // main.
        when (bannerReady) {
            -2 -> {
                bannerReady = 1
                loadBanner()
            }
            -1 -> listener?.jumpToMain()
            1 -> startShowBanner()
            0 -> bannerReady = 1
        }
    }

    fun loadBanner() {
        // With no device id no request is made; the retry happens from updateCheckComplete.
        if (TextUtils.isEmpty(UserUtil.deviceId)) {
            if (bannerReady == 1) {
                listener?.jumpToMain()
            } else {
                bannerReady = -2
            }
            return
        }
        MainApi.getInstance()
            .banner(10)
            .timeout(5L, TimeUnit.SECONDS)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object :
                HttpObserver<List<BannerBean?>?>() {
                public override fun onSuccess(data: List<BannerBean?>?) {
                    if (data == null || data.isEmpty()) {
                        if (bannerReady == 1) {
                            listener?.jumpToMain()
                        } else {
                            bannerReady = -1
                        }
                        return
                    }
                    banner = data[0]
                    // Only the first banner is used. A URL containing ".mp4" anywhere goes to the
                    // video player, and any other URL is loaded as an image.
                    if (banner!!.coverUrl.contains(".mp4")) {
                        playerView.setUp(banner!!.coverUrl, true, "")
                        playerView.startPlayLogic()
                    } else {
                        loadImg()
                    }
                }

                public override fun onError(e: HttpErrorException?) {
                    // A null error or codes 540, 541 and 530 return without changing bannerReady
                    // or navigating.
                    if (e == null || e.code == 540 || e.code == 541
                        || e.code == 530
                    ) {
                        return
                    }

                    if (bannerReady == 1) {
                        listener?.jumpToMain()
                    } else {
                        bannerReady = -1
                    }
                }
            })
    }

    private fun loadImg() {
        ImageUtil.loadImg(context, bgIv, banner?.coverUrl, object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?, model: Any?, target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                if (bannerReady == 1) {
                    listener?.jumpToMain()
                } else {
                    bannerReady = -1
                }
                // Returning false lets Glide go on delivering the result to the ImageView target
                // as usual.
                return false
            }

            override fun onResourceReady(
                resource: Drawable?, model: Any?, target: Target<Drawable>?,
                dataSource: DataSource?, isFirstResource: Boolean
            ): Boolean {
                if (bannerReady == 1) {
                    startShowBanner()
                } else {
                    bannerReady = 1
                }
                return false
            }
        })
    }

    private fun startShowBanner() {
        if (banner == null) {
            listener?.jumpToMain()
            return
        }
        // The interval's first tick fires immediately. With countTime 5, ticks show 5, 4, 3, 2, 1,
        // and the sixth tick, about five seconds later, calls jumpToMain. Paused time adds to the
        // wait.
        countdownDisposable = Flowable.interval(0, 1, TimeUnit.SECONDS)
            .compose(RxUtil.schedulerFlowable())
            .subscribe {
                if (!isResume) return@subscribe
                if (countTime <= 0) {
                    listener?.jumpToMain()
                } else {
                    timeTv.text = context.getString(
                        R.string.splash_count_down, countTime.toString()
                    )
                    countTime--
                }
            }
        // The countdown, click area and media are revealed only once both the banner and the
        // outside check are ready.
        timeTv.visibility = View.VISIBLE
        clickView.visibility = View.VISIBLE
        if (banner!!.coverUrl.contains(".mp4")) {
            playerView.visibility = View.VISIBLE
        } else {
            bgIv.visibility = View.VISIBLE
        }
    }

    fun setSplashListener(listener: SplashViewListener) {
        this.listener = listener
    }

    fun onResume() {
        isResume = true
        GSYVideoManager.onResume()
    }

    fun onPause() {
        isResume = false
        GSYVideoManager.onPause()
    }

    /**
     * Stops the countdown so it no longer calls the listener, then releases this player and every
     * other GSY video.
     */
    fun onRecycle() {
        countdownDisposable?.let {
            it.dispose()
            countdownDisposable = null
        }
        playerView.release()
        GSYVideoManager.releaseAllVideos()
    }

    interface SplashViewListener {
        fun bannerClick(banner: BannerBean)

        fun jumpToMain()
    }
}
