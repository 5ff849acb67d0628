/*
 * Shows up to six code characters in separate cells, with a blinking marker at the next empty
 * cell. The host passes its input text to textChanged, which records the length, fills each cell
 * with its character or an asterisk and moves the marker. A 600 ms timer started at construction
 * shows and hides the marker in turn while fewer than six characters are entered and the cursor is
 * enabled. The timer is disposed on detach, and clicks on the view call the callback given to
 * showSoftInput.
 */
package com.live.voice_room.bussness.user.anchorCenter.widget

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class EditCodeTextPointView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * 长度
     */
    private var sLength = 0

    /**
     * Subscription of the blink timer, kept so onDetachedFromWindow can dispose it.
     */
    private var mDisposable: Disposable? = null

    /**
     * While false, showCursor returns early and timer ticks are skipped, so every marker stays
     * hidden.
     */
    private var isShowCursor = true

    /**
     * Starts as a no-op, so clicks before showSoftInput is called do nothing.
     */
    private var onShowSoftInput: () -> Unit = {}

    init {
        inflate(context, R.layout.user_widget_edit_code_text_point, this)
        initClick()
        startShowGoneCursor()
    }

    /**
     * Turning it off hides every marker at once, and turning it on shows the marker at the current
     * position without waiting for the next tick.
     */
    fun showCursor(isShowCursor: Boolean) {
        this.isShowCursor = isShowCursor
        if (isShowCursor) {
            showCursor()
        } else {
            goneAllCursor()
        }
    }

    /**
     * 点击验证码 显示软件键盘
     */
    fun showSoftInput(onShowSoftInput: () -> Unit) {
        this.onShowSoftInput = onShowSoftInput
    }

    /**
     * A null text leaves the cells as they were. Example: "12" with isPsd false fills cells 1 and
     * 2 with "1" and "2", clears cells 3 to 6 and puts the marker on cell 3; characters after the
     * sixth are not shown.
     */
    fun textChanged(s: Editable?, isPsd: Boolean) {
        if (s == null) {
            return
        }
        sLength = s.length
        // Hiding every marker before showing one leaves at most one marker visible after the
        // length changes.
        goneAllCursor()
        showCursor()
        val tvCode1 = findViewById<AppCompatTextView>(R.id.tv_code1)
        tvCode1.text = if (sLength > 0) {
            if (isPsd) "*" else s[0].toString() + ""
        } else {
            ""
        }
        val tvCode2 = findViewById<AppCompatTextView>(R.id.tv_code2)
        tvCode2.text = if (sLength > 1) {
            if (isPsd) "*" else s[1].toString() + ""
        } else {
            ""
        }
        val tvCode3 = findViewById<AppCompatTextView>(R.id.tv_code3)
        tvCode3.text = if (sLength > 2) {
            if (isPsd) "*" else s[2].toString() + ""
        } else {
            ""
        }
        val tvCode4 = findViewById<AppCompatTextView>(R.id.tv_code4)
        tvCode4.text = if (sLength > 3) {
            if (isPsd) "*" else s[3].toString() + ""
        } else {
            ""
        }
        val tvCode5 = findViewById<AppCompatTextView>(R.id.tv_code5)
        tvCode5.text = if (sLength > 4) {
            if (isPsd) "*" else s[4].toString() + ""
        } else {
            ""
        }
        val tvCode6 = findViewById<AppCompatTextView>(R.id.tv_code6)
        tvCode6.text = if (sLength > 5) {
            if (isPsd) {
                "*"
            } else {
                s[5].toString() + ""
            }
        } else {
            ""
        }
    }

    /**
     * 开始闪烁
     */
    private fun startShowGoneCursor() {
        // The first tick comes at once and the next every 600 ms after it; even ticks show the
        // marker and odd ones hide it.
        mDisposable = Flowable.interval(0, 600, TimeUnit.MILLISECONDS)
                .compose(RxUtil.schedulerFlowable())
                .subscribe ({
                    if (sLength < 6 && isShowCursor) {
                        if (it % 2 == 0L) {
                            showCursor()
                        } else {
                            goneAllCursor()
                        }
                    }
                }, {it.printStackTrace()})
    }

    private fun initClick() {
        setClickNotDoubleListener {
            onShowSoftInput()
        }
    }

    private fun goneAllCursor() {
        findViewById<View>(R.id.point1).visibility = View.GONE
        findViewById<View>(R.id.point2).visibility = View.GONE
        findViewById<View>(R.id.point3).visibility = View.GONE
        findViewById<View>(R.id.point4).visibility = View.GONE
        findViewById<View>(R.id.point5).visibility = View.GONE
        findViewById<View>(R.id.point6).visibility = View.GONE
    }

    /**
     * 展示当前的光标位置
     */
    private fun showCursor() {
        if (!isShowCursor) {
            return
        }
        // Lengths outside 0 to 5 match no branch, so no marker is shown.
        when (sLength) {
            0 -> {
                findViewById<View>(R.id.point1).visibility = View.VISIBLE
            }
            1 -> {
                findViewById<View>(R.id.point2).visibility = View.VISIBLE
            }
            2 -> {
                findViewById<View>(R.id.point3).visibility = View.VISIBLE
            }
            3 -> {
                findViewById<View>(R.id.point4).visibility = View.VISIBLE
            }
            4 -> {
                findViewById<View>(R.id.point5).visibility = View.VISIBLE
            }
            5 -> {
                findViewById<View>(R.id.point6).visibility = View.VISIBLE
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Disposes only a subscription that exists and is still active.
        if (mDisposable?.isDisposed == false) {
            mDisposable?.dispose()
        }
    }
}
