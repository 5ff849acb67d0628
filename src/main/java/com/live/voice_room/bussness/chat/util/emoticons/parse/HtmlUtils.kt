/*
 * Emoticon names are matched by pattern, looked up by name in the EmoticonsUtil list and covered
 * with image spans on a copy of the text. The original characters stay in place under the images.
 */
package com.live.voice_room.bussness.chat.util.emoticons.parse

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import androidx.core.content.ContextCompat
import com.privador.library.util.common.ViewUtil
import com.live.voice_room.app.MyApp
import com.live.voice_room.bussness.chat.util.emoticons.EmoticonsUtil

object HtmlUtils {
    /**
     * The pattern matches "[ee_" followed by one or more digits and "]", such as "[ee_12]".
     */
    private val emoticonsPattern = Regex("\\[ee_\\d+]")

    /**
     * Replaces every emoticon name such as "[ee_2]" by its image; unknown names stay as text.
     * small picks 16dp images instead of 20dp.
     */
    fun addSmileysToMessage(message: String, small: Boolean): Spannable {
        val spannable = SpannableString(message)
        // The name map is rebuilt on every call. If two items share a name, associateBy keeps the
        // last one.
        val emoticons = EmoticonsUtil.getEmoticonsList().associateBy { it.name }
        val size = ViewUtil.dip2px(if (small) 16f else 20f)
        for (match in emoticonsPattern.findAll(message)) {
            val item = emoticons[match.value] ?: continue
            val drawable = ContextCompat.getDrawable(MyApp.mContext, item.resourceId) ?: continue
            drawable.setBounds(0, 0, size, size)
            // range.last is inclusive, hence the +1: "[ee_2]" at the start of the text spans 0 to
            // 6.
            spannable.setSpan(
                ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
                match.range.first, match.range.last + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spannable
    }
}
