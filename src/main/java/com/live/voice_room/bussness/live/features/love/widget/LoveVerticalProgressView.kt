/*
 * Shows a vertical progress bar by moving the progress image down through translationY, by the
 * share of the track that is still unfilled. Callers must set a positive maximum first; until then
 * setProgress returns before changing anything. When progress reaches the maximum, a ratio text is
 * shown.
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

// 爱心竖向进度框
class LoveVerticalProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {
    private var maxProgress = 0
    /**
     * Starts at -1 so that the first non-negative progress is always applied.
     */
    private var currProgress = -1
    private val progressViewH = ViewUtil.dip2px(127.4f)

    init {
        inflate(context, R.layout.widget_love_new_vertical_progress, this)
    }

    fun setMaxProgress(maxProgress: Int){
        this.maxProgress = maxProgress
    }
    fun setProgress(progress: Int) {
        runCatching {
            if (maxProgress <= 0 || progressViewH <= 0) throw Exception("LoveNewProgressView:请设置maxProgress：${maxProgress}" +
                    "  viewH：${progressViewH}")
        }.getOrElse {
            return
        }

        // Visibility is only updated after the guard, so without a maximum the text is left as it
        // was.
        findViewById<AppCompatTextView>(R.id.tv_luck_ratio_text).isVisible = progress >= maxProgress && maxProgress > 0

        if (progress >= 0 && progress != currProgress) {
            currProgress = progress.coerceAtMost(maxProgress)

            // With a maximum of 10 and progress 4, the offset is 0.6 × 127.4dp ≈ 76.4dp downward.
            // Progress 0 moves the image by the full track height.
            val yPro = (0.0f).coerceAtLeast((progressViewH * (1f - currProgress.toFloat() / maxProgress.toFloat())))
                .coerceAtMost(progressViewH.toFloat())
            findViewById<AppCompatImageView>(R.id.iv_progress_view).translationY = yPro
        }
    }
}
