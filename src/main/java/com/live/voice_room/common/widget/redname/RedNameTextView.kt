/*
 * Shows an ID or nickname, switching the text color between a highlight color and the color the
 * view had when it was constructed. The ID setters also show a small network icon at the start of
 * the text when an icon string is given, and clear the icon and restore the color when it is not.
 * The icon is fetched by Glide with no view target. The drawable reaches the view only through the
 * listener, which checks pendingIcon so that a late result for an older request is dropped. The
 * name setters change only the color and the text.
 */
package com.live.voice_room.common.widget.redname

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.live.voice_room.R

/**
 * 设置靓号文本颜色与小头像
 */
class RedNameTextView : AppCompatTextView {
    /**
     * In the layout editor a fixed 48 px is used instead of calling ViewUtil.dip2px. At runtime
     * the size is 16 dp converted to pixels.
     */
    private var drawableIconWidth = if (isInEditMode) 48 else ViewUtil.dip2px(16f)
    private var drawableIconHeight = if (isInEditMode) 48 else ViewUtil.dip2px(16f)
    private val mRedColor =
        ContextCompat.getColor(context, R.color.color_feature_3)
    /**
     * Each constructor sets this after super, so it holds the color from XML or the theme. It is
     * the color restored whenever the text is not highlighted.
     */
    private var originalColor =0
    /**
     * Holds the icon from the most recent setRedId call, or null after a reset. The load listener
     * compares against it, so any load already in flight is discarded once this changes.
     */
    private var pendingIcon: String? = null

    constructor(context: Context) : super(context) {
        originalColor = currentTextColor
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        originalColor = currentTextColor
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        originalColor = currentTextColor
    }

    /**
     * The sizes are read only when a load finishes. They apply to icons delivered after this call,
     * and an icon already shown keeps its old bounds.
     */
    fun setCompoundDrawablesSize(width: Int, height: Int) {
        drawableIconWidth = width
        drawableIconHeight = height
    }
    //设置靓号ID
    fun setRedId( id: Long,icon: String?) {
        setRedId(id.toString(),icon)
    }

    //设置靓号ID
    fun setRedId( id: String,icon: String?) {
        // A null or empty icon resets the view. Clearing pendingIcon makes any icon still loading
        // discard its result instead of reappearing later.
        if (icon.isNullOrEmpty()) {
            pendingIcon = null
            setTextColor(originalColor)
            setCompoundDrawablesRelative(null, null, null, null)
        } else {
            setTextColor(mRedColor)
            addBounds(icon)
        }
        // The text changes right away, but the icon appears only later, when Glide delivers it.
        text = "$id"
    }


    /**
     * Behaves the same as setRedId(String, String?); the only difference is that the text is
     * assigned directly.
     */
    fun setRedId2( id: String,icon: String?) {
        if (icon.isNullOrEmpty()) {
            pendingIcon = null
            setTextColor(originalColor)
            setCompoundDrawablesRelative(null, null, null, null)
        } else {
            setTextColor(mRedColor)
            addBounds(icon)
        }
        text = id
    }

    //红色昵称
    fun setRedName( span: SpannableString, isRedName: Boolean) {
        // The span's own styling is kept. The color set here applies to text the span does not
        // color itself.
        setTextColor(if (isRedName) mRedColor else originalColor)
        text = span
    }

    //红色昵称
    fun setRedName(nickName: String, isRedName: Boolean) {
        setTextColor(if (isRedName) mRedColor else originalColor)
        text = nickName
    }

    /**
     * Behaves the same as setRedName(String, Boolean).
     */
    fun setRedName2(nickName: String, isRedName: Boolean) {
       setTextColor(if (isRedName) mRedColor else originalColor)
        text = nickName
    }

    private fun addBounds(icon: String?) {
        pendingIcon = icon
        // preload() fetches the drawable with no view target, so the listener below is the only
        // place the result reaches the view.
        Glide.with(context)
            .load(ImageUtil.getHttps(icon))
            .dontAnimate()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false leaves failure handling to Glide. The view keeps whatever
                    // compound drawable it had before.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any,
                    target: Target<Drawable>,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // Example: setRedId("1", a) is followed by setRedId("2", b) before a has
                    // loaded. When a's callback runs, pendingIcon is b, so it returns without
                    // touching the view.
                    if (pendingIcon != icon) {
                        return true
                    }
                    // A drawable passed to setCompoundDrawablesRelative needs explicit bounds. The
                    // current width and height fields are used here, and returning true marks the
                    // resource as handled.
                    resource?.setBounds(
                        0,
                        0,
                        drawableIconWidth,
                        drawableIconHeight
                    )
                    setCompoundDrawablesRelative(resource, null, null, null)
                    return true
                }
            })
            .preload()
    }
}
