/*
 * Builds lists of inline badge spans for a user (guard and other medals, wealth and charm levels)
 * and fills a TextView with a single badge. Level spans are added only for levels above zero, in a
 * fixed order, so callers can lay them out in sequence. Each TextView helper places one span over
 * the first character of a two-character placeholder, leaving the trailing space as a gap after
 * the badge.
 */
package com.live.voice_room.common.widget.span

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ReplacementSpan
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.privador.library.util.common.ViewUtil
import com.live.voice_room.bussness.user.userInfo.data.bean.Medal
import com.live.voice_room.common.data.GetCharmInfo
import com.live.voice_room.common.data.GetPlatformInfo
import com.live.voice_room.common.data.GetWealthInfo

/**
 * @describe : 财富，魅力值，守护等spannableString的生成
 */
object SpanUtil {


    /**
     * 列表用到的spannable(含守护等级)
     */
    fun getListCommonSpannableList(
        context: Context,
        userMedal: Medal?,
        wealth: Int,
        charmLevel: Int,
        isGuardianSpan: Boolean,
        isOtherSpan: Boolean,
        isOnlyNoble: Boolean,
        platformLevel: Int = 0
    ): MutableList<ReplacementSpan> {
        // Order of the result: guard icon, then head medals in list order, then wealth, then
        // charm. Each part is skipped when its data is missing or its flag is off.
        val spanList: MutableList<ReplacementSpan> = ArrayList()

        //守护等级
        val guardSpanIcon = userMedal?.getValidIcon(1)
        if (!guardSpanIcon.isNullOrEmpty() && isGuardianSpan) {
            // Width scales with the medal's rate while height stays 20dp. With a rate of 1.5 and
            // 60px per 20dp, the icon is 90 by 60 pixels.
            val width = (ViewUtil.dip2px(20f) * userMedal!!.getGuarAnimScaleRate()).toInt()
            val height = ViewUtil.dip2px(20f)
            spanList.add(ImageSpan(context, guardSpanIcon, width, height))
        }
        val userHeadMedalList = userMedal?.getMedalList()
        if (isOtherSpan && !userHeadMedalList.isNullOrEmpty()) {

            userHeadMedalList.forEach {
                // With isOnlyNoble set, medals that are not noble are skipped; return@forEach only
                // moves on to the next medal.
                if (isOnlyNoble && !it.isNobleMedal()) {
                    return@forEach
                }
                val iconUrl = it.getValidMedal()
                // A medal without an icon URL adds nothing.
                if (iconUrl.isNotEmpty()) {
                    val width = (ViewUtil.dip2px(20f) * it.getScale()).toInt()
                    val height = ViewUtil.dip2px(20f)
                    val span = ImageSpan(context, iconUrl, width, height)
                    spanList.add(span)
                }
            }
        }
        //财富等级
        if (wealth > 0) {
            GetWealthInfo.get(wealth).let {
                spanList.add(WealthLevelSpan(context, it))
            }
        }
        //魅力值
        if (charmLevel > 0) {
            GetCharmInfo.get(charmLevel).let {
                spanList.add(CharmLevelSpan(context, it))
            }
        }
        return spanList
    }


    /**
     * 列表用到的spannable
     */
    fun getSpannableList(
        context: Context,
        wealth: Int,
        charmLevel: Int,
        platformLevel: Int = 0
    ): MutableList<ReplacementSpan> {
        // Uses the same wealth and charm steps as the list above, without any medals.
        val spanList: MutableList<ReplacementSpan> = ArrayList()

        //财富等级
        if (wealth > 0) {
            GetWealthInfo.get(wealth).let {
                spanList.add(WealthLevelSpan(context, it))
            }
        }
        //魅力值
        if (charmLevel > 0) {
            GetCharmInfo.get(charmLevel).let {
                spanList.add(CharmLevelSpan(context, it))
            }
        }
        return spanList
    }


    /**
     * 根据财富值 获取Span
     */
    fun getWealthLevelSpan(context: Context, wealthLevel: Int, isShowText :Boolean): ReplacementSpan? {
        // Levels of zero or below give null, so callers must handle a missing span.
        if (wealthLevel > 0) {
            GetWealthInfo.get(wealthLevel).let {
                return WealthLevelSpan(context, it,isShowText)
            }
        }
        return null
    }


    /**
     * 根据魅力值 获取Span
     */
    fun getCharmLevelSpan(context: Context, charmLevel: Int,isShowTxt: Boolean): ReplacementSpan? {
        if (charmLevel > 0) {
            GetCharmInfo.get(charmLevel).let {
                return CharmLevelSpan(context, it,isShowTxt)
            }
        }
        return null
    }


    /**
     * 根据平台等级 获取Span
     */
    fun getPlatformLevelLevelSpan(context: Context, platformLevel: Int,isShowTxt: Boolean): ReplacementSpan? {
        if (platformLevel > 0) {
            GetPlatformInfo.get(platformLevel).let {
                return PlatformLevelSpan(context, it,isShowTxt)
            }
        }
        return null
    }


    /**
     * 设置平台等级
     */
    fun TextView.setPlatformLevelView(context: Context?, platformLevel: Int) {
        // A null context or a non-positive level leaves the TextView's current text unchanged.
        if (context == null || platformLevel <= 0) {
            return
        }

        // The span covers index 0 only; the space at index 1 stays plain text after the badge.
        val spannableString = SpannableString("* ")

        val levelSpan = getPlatformLevelLevelSpan(context, platformLevel,true)

        spannableString.setSpan(levelSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        text = spannableString

    }


    /**
     * 设置财富等级
     */
    @JvmName("setWealthLevelViewOf")
    fun setWealthLevelView(textView: TextView, context: Context?, wealthLevel: Int) = textView.setWealthLevelView(context, wealthLevel)

    /**
     * The plain wrapper above takes the TextView as its first argument, which gives it the same
     * JVM signature as this extension, hence its separate JvmName.
     */
    fun TextView.setWealthLevelView(context: Context?, wealthLevel: Int) {
        if (context == null || wealthLevel <= 0) {
            return
        }

        val spannableString = SpannableString("* ")

        val levelSpan = getWealthLevelSpan(context, wealthLevel,true)

        spannableString.setSpan(levelSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        text = spannableString

    }


    /**
     * 设置图片等级
     */
    fun TextView.setImgLevelView(context: Context?, imgResource: Int,size:Int = ViewUtil.dip2px(24f)) {
        if (context == null) {
            return
        }

        val spannableString = SpannableString("* ")
        //图片处理
        val drawable: Drawable =  ContextCompat.getDrawable(context, imgResource)!!
        drawable.setBounds(0,0, size, size)
        // loadImg is not called here, so the empty URL is not fetched and the local drawable is
        // what shows.
        val imgSpan = ImageSpanNew(context,this,"",drawable)
        spannableString.setSpan(imgSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        text = spannableString

    }

}
