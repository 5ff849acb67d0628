/*
 * Shows an avatar with an optional animated or static frame over it. Init inflates the layout,
 * reads two dimension attributes and sizes the avatar and frame views. Every setNobleType overload
 * ends in the three-argument one. That method loads the circular avatar and hides both frame
 * views. It then shows an Mp4AlphaPlayView in dynamicFrame for MP4 URLs or a static image in
 * iv_user_img for other image links. Missing or expired entries get no frame. playImgIcon and
 * mp4View remember the current animation, so a repeat call with isRecycle false can leave it
 * running.
 */
package com.live.voice_room.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.privador.library.util.glide.ImageUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.user.userInfo.data.bean.HeadimgInfo
import com.live.voice_room.util.UserUtil

/**
 * 头像自带贵族头像
 */
class NobleHeaderImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Replaced by a new player on each MP4 call and read by the repeat-play check.
     */
    private var mp4View: Mp4AlphaPlayView? = null
    /**
     * Set for every accepted URL, static ones included, and never cleared, so it means "playing"
     * only together with the mp4View and frame checks.
     */
    private var playImgIcon = ""             //正在播放动画的url
    private var headerImgSize = 0f             //头像控件大小
    private var dynamicImgSize = 0f            //动效控件大小

    init {
        inflate(context, R.layout.common_widget_noble_header_view, this)
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.NobleHeaderImageView)
        // Both sizes are zero when the attribute is absent; a zero avatar size leaves headerImg at
        // its layout size and skips avatar loading later.
        headerImgSize = typeArray.getDimension(1, 0f)      //头像大小属性
        dynamicImgSize = typeArray.getDimension(0, 0f)     //动效大小属性
        typeArray.recycle()

        if (headerImgSize > 0) {
            setViewLayoutWH(findViewById(R.id.headerImg), headerImgSize.toInt(), headerImgSize.toInt())
        }

        val nobleImgSize = dynamicImgSize.toInt()
        // The frame views are always resized, to 0 px when the dynamic size attribute is missing.
        setViewLayoutWH(findViewById(R.id.dynamicFrame), nobleImgSize, nobleImgSize)
        setViewLayoutWH(findViewById(R.id.iv_user_img), nobleImgSize, nobleImgSize)
    }

    /**
     * A null view or null params leaves the view unchanged; reassigning the params makes the view
     * lay out again.
     */
    private fun setViewLayoutWH(view: View?, w: Int, h: Int) {
        val layoutParams: ViewGroup.LayoutParams? = view?.layoutParams
        layoutParams?.width = w
        layoutParams?.height = h
        view?.layoutParams = layoutParams
    }

    fun setNobleType(headimgInfo: HeadimgInfo?) {
        // With a null headUrl the avatar falls back to UserUtil.headImg.
        setNobleType(headimgInfo, null)
    }

    fun setNobleType(animPath: String, headUrl: String?, isRecycle: Boolean = true) {
        val headimgInfo = HeadimgInfo()
        // 有效期为当前时间后100小时
        headimgInfo.expiredTime = System.currentTimeMillis() + 360000000
        // animPath goes into icon, which takes precedence over imgUrl when the URL is chosen.
        headimgInfo.icon = animPath
        setNobleType(headimgInfo, null)
        setNobleType(headimgInfo, headUrl, isRecycle)
    }

    /**
     * headUrl: 后端返回的头像地址
     */
    fun setNobleType(headimgInfo: HeadimgInfo?, headUrl: String?, isRecycle: Boolean = true) {
        // If either frame view is missing, the call does nothing at all, not even loading the
        // avatar.
        findViewById<FrameLayout?>(R.id.dynamicFrame) ?: return
        findViewById<AppCompatImageView?>(R.id.iv_user_img) ?: return

        // The view is shown on every call, even when no frame ends up visible.
        visibility = VISIBLE
        if (headerImgSize > 0) {
            //加载头像
            findViewById<AppCompatImageView?>(R.id.headerImg)?.let {
                // A null headUrl means the current user's own head image from UserUtil.
                if (headUrl == null) {

                    ImageUtil.loadCircleImg(context, findViewById(R.id.headerImg),
                        UserUtil.headImg, R.mipmap.ic_default_round)
                } else {
                    ImageUtil.loadCircleImg(context, findViewById(R.id.headerImg),
                        headUrl, R.mipmap.ic_default_round)
                }
            }
        }
        // icon wins unless it is empty: icon "" with imgUrl "x.png" gives "x.png", and both null
        // gives null.
        val newUrl = headimgInfo?.icon?.takeUnless { it.isEmpty() } ?: headimgInfo?.imgUrl
        // 避免重复播放，需要判断是否是正在播放动画
        if (!isRecycle && playImgIcon.isNotEmpty() && playImgIcon == newUrl
            && ImageUtil.isMp4AnimUrl(newUrl)
            && mp4View?.isRuning() == true && (findViewById<FrameLayout?>(R.id.dynamicFrame)?.childCount
                ?: 0) > 0 && findViewById<FrameLayout?>(R.id.dynamicFrame)?.visibility == VISIBLE
        ) return

        // Both frame views are hidden before anything else is decided, so an expired, null or
        // unrecognised URL leaves no frame showing.
        findViewById<FrameLayout?>(R.id.dynamicFrame)?.visibility = GONE
        findViewById<AppCompatImageView?>(R.id.iv_user_img)?.visibility = GONE

        // expiredTime is compared as epoch milliseconds.
        if (headimgInfo == null || newUrl == null || headimgInfo.expiredTime < System.currentTimeMillis()) return


        playImgIcon = newUrl

        // mp4类型解析
        if (ImageUtil.isMp4AnimUrl(newUrl)) {

            findViewById<FrameLayout?>(R.id.dynamicFrame)?.visibility = VISIBLE
            //移除旧的动画
            if ((findViewById<FrameLayout?>(R.id.dynamicFrame)?.childCount ?: 0) > 0) {
                // The old player is removed from the frame before the new one is added.
                findViewById<FrameLayout?>(R.id.dynamicFrame)?.removeAllViews()
            }

            // 添加新的动画
            mp4View = Mp4AlphaPlayView(context)
            findViewById<FrameLayout?>(R.id.dynamicFrame)?.addView(mp4View)
            mp4View?.playAlphaMp4Anim(newUrl, Integer.MAX_VALUE)
            // 头像类型解析
        } else if (ImageUtil.isImgLinkerUrl(newUrl)) {
            // The view is made visible before the check below. On a match it keeps its previous
            // content, and the match compares imgUrl, not the chosen URL.
            findViewById<AppCompatImageView?>(R.id.iv_user_img)?.visibility = VISIBLE

            // 与传入的头像地址相同时不再加载
            if (headUrl != null && headimgInfo.imgUrl == headUrl) return
            // 0 is passed as the placeholder argument.
            ImageUtil.loadImg(context, findViewById<ImageView>(R.id.iv_user_img), newUrl, 0)
        }

    }

}
