/*
 * Shows a horizontal progress bar by sliding the progress image left through translationX in
 * proportion to how far the progress is below the maximum. Callers must call setMaxProgress with a
 * positive value before setProgress moves anything. setProgress also shows a text while progress
 * is zero or less, and shows a full-value image once progress reaches a positive maximum.
 */
package com.live.voice_room.bussness.live.features.love.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.privador.library.util.common.ViewUtil
import com.live.voice_room.R

// 爱心横向进度框
class LoveNewProgressLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {
    private var maxProgress = 0
    /**
     * Starts at -1 so that the first non-negative progress always counts as a change and is
     * applied.
     */
    private var currProgress = -1
    /**
     * Fixed track width in pixels, and the largest distance the image can be shifted.
     */
    private val progressViewW = ViewUtil.dip2px(58f)

    init {
        inflate(context, R.layout.widget_love_new_progress, this)
    }

    fun setMaxProgress(maxProgress: Int){
        this.maxProgress = maxProgress
    }
    fun setProgress(progress: Int) {
        findViewById<AppCompatTextView>(R.id.tv_luck_text).isVisible = progress <= 0
        findViewById<AppCompatImageView>(R.id.iv_luck_value_100).isVisible = progress >= maxProgress && maxProgress > 0

        // Without a positive maximum the method returns here, after the two visibility updates
        // above but before any offset change.
        runCatching {
            if (maxProgress <= 0 || progressViewW <= 0) throw Exception("LoveNewProgressView:请设置maxProgress：${maxProgress}" +
                    "  viewW：${progressViewW}")
        }.getOrElse {
            return
        }

        // Negative or repeated values leave the offset alone. The stored value is clamped to the
        // maximum, so 150 with a maximum of 100 is stored as 100.
        if (progress >= 0 && progress != currProgress) {
            currProgress = progress.coerceAtMost(maxProgress)

            // With a maximum of 100 and progress 25, the offset is 0.75 × 58dp = 43.5dp, and the
            // image is moved that far left.
            val xPro = (0.0f).coerceAtLeast((progressViewW * (1f - currProgress.toFloat() / maxProgress.toFloat())))
                .coerceAtMost(progressViewW.toFloat())
            findViewById<AppCompatImageView>(R.id.iv_progress_view).translationX = -xPro
        }
    }
}
