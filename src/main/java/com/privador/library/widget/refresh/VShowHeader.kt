/*
 * Pull-to-refresh header for SmartRefreshLayout that inflates a layout holding a logo image and
 * switches that image between a static icon and a frame animation by refresh state. Among the
 * state callbacks, onStateChanged alone changes the view: idle and pulling states stop any running
 * animation and restore R.mipmap.v01, while Refreshing starts the animation, building it on first
 * use. The animation is also stopped when the header leaves the window, and the remaining
 * RefreshHeader callbacks are empty.
 */
package com.privador.library.widget.refresh

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.privador.library.LibraryConfig
import com.privador.library.R
import com.privador.library.widget.frameanim.AnimationsContainer
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshKernel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle

/**
 * 刷新头部
 */
@SuppressLint("ViewConstructor")
class VShowHeader : FrameLayout, RefreshHeader {

    //logo view
    private lateinit var ivLogoImage: ImageView
    //logo 动画
    private var animation: AnimationsContainer.FramesSequenceAnimation? = null

    override fun isSupportHorizontalDrag(): Boolean {
        return false
    }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    /**
     * 初始化view视图
     */
    private fun init() {
        View.inflate(context, R.layout.h_widget_refresh_title, this)
        // The non-null assertion throws if the inflated layout has no R.id.iv_logo.
        ivLogoImage = findViewById<ImageView>(R.id.iv_logo)!!
    }

    /**
     * Translate makes the layout move the header together with the content while it is pulled.
     */
    override fun getSpinnerStyle(): SpinnerStyle {
        return SpinnerStyle.Translate
    }

    override fun getView(): View {
        return this
    }

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
    }

    /**
     * The returned value is the delay in milliseconds before the layout closes the header after a
     * refresh ends; success is ignored.
     */
    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        return 200
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        //设置正常状态下logo为原始logo图标
        when (newState) {
            // States not listed here, such as the finish states, change nothing, so the animation
            // keeps running until the next idle or pull state or a detach.
            RefreshState.None, RefreshState.PullDownToRefresh, RefreshState.ReleaseToRefresh -> {
                animStop()
                ivLogoImage.setImageResource(R.mipmap.v01)
            }
            RefreshState.Refreshing -> animStat()
        }
    }

    private fun animStat() {
        // Built on ivLogoImage and set back to null by animStop, so each refresh cycle gets a new
        // animation instance.
        if (animation == null) {
            animation = AnimationsContainer.getInstance(R.array.refresh_anim, 50).createProgressDialogAnim(LibraryConfig.mContext, ivLogoImage)
        }
        animation?.start()
    }

    private fun animStop() {
        animation?.let {
            it.stop()
            animation = null
        }
    }

    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {

    }

    override fun setPrimaryColors(vararg colors: Int) {

    }

    override fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {

    }

    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {
    }

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {

    }

    /**
     * Stops the animation so it no longer drives ivLogoImage once the header is removed.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animStop()
    }
}
