/*
 * Android view extensions covering several small jobs. Click listeners drop rapid repeat clicks
 * and log each accepted one, and a touch listener shrinks a view while it is pressed. Span setters
 * silently ignore bad ranges, and the typeface helpers load a font from assets or use a system
 * family. The add*Drawable functions load a resource and pass it to setDrawableSize with a side
 * index from 0 to 3, which sizes it and puts it on that side.
 */
package com.privador.library.widget

import android.content.res.AssetManager
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import com.privador.library.R
import com.privador.library.util.common.LogUtil
import com.privador.library.util.common.NotClickDoubleUtil

/**********************************************************
   * @Description:View的kt扩展 通用方法
   **********************************************************/
/**
 * view 防重复 点击
 *
 * @param fastTime 防重间隔，默认680毫秒
 */
fun View.setClickNotDoubleListener(fastTime: Int = 680, listener: View.OnClickListener) {
    // This sets the view's only click listener, so it replaces any earlier one. A click that
    // NotClickDoubleUtil judges to be within fastTime of the previous one returns without logging
    // and without calling listener.
    setOnClickListener { v ->
        if (NotClickDoubleUtil.isFastDoubleClick(fastTime)) {
            return@setOnClickListener
        }
        LogUtil.click(v)
        listener.onClick(v)
    }
}

/**
 * view 防重复 点击
 */
fun View.setClickNotDoubleListener(listener: View.OnClickListener) {
    // Calls isFastDoubleClick with no argument, so the interval is whatever that method uses by
    // default rather than a value passed here.
    setOnClickListener { v ->
        if (NotClickDoubleUtil.isFastDoubleClick()) {
            return@setOnClickListener
        }
        LogUtil.click(v)
        listener.onClick(v)
    }
}

/** ***************************control 控件相关*******************************************************/
/**
 * 设置文字【展示】部分长度
 * @param textStr 原文字内容
 * @param showLength 展示的字符长度，截取后按省略格式显示
 */
fun TextView.setTextShowLength(textStr: String?, showLength: Int) {
    // Null or empty text, a non-positive length, or a length beyond the text shows the text
    // unchanged. When the length equals the text length, the whole text still goes through the
    // ellipsis format. For example, "abcdef" with 3 puts "abc" into the str_ellipsis format.
    if (textStr.isNullOrEmpty() || showLength <= 0 || showLength > textStr.length) {
        text = textStr
        return
    }
    val str = context.getString(R.string.str_ellipsis)
    val content: String = textStr.substring(0, showLength)
    text = String.format(str, content)
}

/** **************************animation 动画相关**********************************************************/

/**
 * 给View添加点击缩放效果：按下缩小，抬起或取消时恢复原大小
 * @param [scale]  按下时的缩放比
 * @param [duration]  动画过程持续时间，单位毫秒，为0时直接设置缩放不做动画
 */
fun View.addClickScale(scale: Float = 0.9f, duration: Long = 0) {
    // Returning onTouchEvent's result keeps normal press and click handling working alongside the
    // scaling. Setting this listener replaces any earlier touch listener.
    setOnTouchListener { view, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // 按下缩小释放恢复原来大小
                if (duration == 0L) {
                    scaleX = scale
                    scaleY = scale
                } else {
                    animate().scaleX(scale).scaleY(scale).setDuration(duration).start()
                }
            }
            // Cancel also restores the size, so a press that is intercepted or aborted does not
            // leave the view shrunk.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (duration == 0L) {
                    scaleX = 1f
                    scaleY = 1f
                } else {
                    animate().scaleX(1f).scaleY(1f).setDuration(duration).start()
                }
            }
            else -> {}
        }
        onTouchEvent(event)
    }
}

/**
 * 设置spanString任意span 示例：
 *         setSpanAny(AbsoluteSizeSpan(size, true), 1, 5)  第五位不包含
 *         setSpanAny(AbsoluteSizeSpan(size, true), 0, 4)
 */
fun Spannable?.setSpanAny(what: Any?, star: Int?, end: Int?, flags: Int = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) {
    // End is exclusive and the range must be non-empty and inside the text. On a 5-character text,
    // (1, 5) is applied, while (1, 6) and (3, 3) are dropped without error.
    if (star == null || end == null || what == null || this == null || star < 0 || end < 0 || star >= end || end > this.length)
        return
    setSpan(what, star, end, flags)

}

/**
 * 设置spanString局部 字体颜色  示例：
 *         setSpanColor(App.getApp().getColor(R.color.colorDarkRed), 1, 5);  第五位不包含
 *         setSpanColor(App.getApp().getColor(R.color.colorDarkRed), 0, 4);
 */
fun Spannable?.setSpanColor(@ColorInt color: Int, star: Int?, end: Int?) {
    if (star == null || end == null || this == null || star < 0 || end < 0 || star >= end || end > this.length)
        return
    // Unlike setSpanAny's default flag, INCLUSIVE_EXCLUSIVE lets text inserted at the start of the
    // range take the colour.
    setSpan(ForegroundColorSpan(color), star, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
}

fun TextView.setTypeFaceDINExpBold(assetsAm: AssetManager?) {
    // A null AssetManager leaves the current typeface unchanged.
    if (assetsAm == null)
        return
    val mcFace: Typeface? = Typeface.createFromAsset(assetsAm, "font/D-DINExp-Bold.ttf")
    typeface = mcFace
}

fun TextView.setTypeFaceAlibabaPuHuiTi(assetsAm: AssetManager?) {
    if (assetsAm == null)
        return
    val mcFace: Typeface? = Typeface.createFromAsset(assetsAm, "font/AlibabaPuHuiTi-2-105-Heavy.otf")
    typeface = mcFace
}

/**
 * 使用sans-serif-black粗体字体
 */
fun TextView.setTypeFaceBlackBold() {
    typeface = Typeface.create("sans-serif-black", Typeface.BOLD)
}
/*                                 TextView扩展                                                       */

/**
 * 设置文字前面的图片
 */
fun TextView.addStartDrawable(@DrawableRes drawableRes: Int, drawableW: Int = 0, drawableH: Int = 0) {

    // A null drawable makes setDrawableSize return without touching the view.
    val drawable = ContextCompat.getDrawable(context, drawableRes)
    setDrawableSize(this, drawable, 0, drawableW, drawableH)
}


/**
 * 设置文字上边的图片
 */
fun TextView.addTopDrawable(@DrawableRes drawableRes: Int, drawableW: Int = 0, drawableH: Int = 0) {
    val drawable = ContextCompat.getDrawable(context, drawableRes)
    setDrawableSize(this, drawable, 1, drawableW, drawableH)
}

/**
 * 设置文字后面的图片
 */
fun TextView.addRightDrawable(@DrawableRes drawableRes: Int, drawableW: Int = 0, drawableH: Int = 0) {
    val drawable = ContextCompat.getDrawable(context, drawableRes)
    setDrawableSize(this, drawable, 2, drawableW, drawableH)
}

/**
 * 设置文字下边的图片
 */
fun TextView.addBottomDrawable(@DrawableRes drawableRes: Int, drawableW: Int = 0, drawableH: Int = 0) {
    val drawable = ContextCompat.getDrawable(context, drawableRes)
    setDrawableSize(this, drawable, 3, drawableW, drawableH)
}

/**
 * @param direction 0:前面 1:上边 2:后面 3:下边
 */
private fun setDrawableSize(tv: TextView, drawable: Drawable?, direction: Int, drawableW: Int, drawableH: Int) {
    drawable ?: return
    // Both sizes must be positive to be used. If either is 0, the intrinsic size is used for both;
    // for example, (24, 0) falls back to the intrinsic width and height.
    if (drawableW > 0 && drawableH > 0) {
        drawable.setBounds(0, 0, drawableW, drawableH)
    } else
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)

    // These are relative slots, so 0 is start and 2 is end, and they swap sides in RTL layouts.
    // The other three slots are set to null, which clears any drawable previously set there.
    tv.setCompoundDrawablesRelative(
        if (direction == 0) drawable else null,
        if (direction == 1) drawable else null,
        if (direction == 2) drawable else null,
        if (direction == 3) drawable else null
    )
}
