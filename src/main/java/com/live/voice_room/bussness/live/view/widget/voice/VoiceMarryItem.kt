/*
 * A seat card for the marry room that inflates a small or full layout, chosen by the
 * vmi_isSmallItem attribute, and fills it from a VoiceLianmaiBean. setData writes the seat label,
 * nickname, heart count, avatar and hat; sex == 1 sets the selected state on the seat label and
 * avatar background, and the MVP mark chooses the avatar frame.
 */
package com.live.voice_room.bussness.live.view.widget.voice

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.privador.library.widget.setTextShowLength
import com.privador.library.widget.shape.widget.HImageView
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.bussness.live.LiveConstance
import com.live.voice_room.bussness.live.data.bean.VoiceLianmaiBean
import com.live.voice_room.bussness.user.userInfo.data.bean.HeadimgInfo
import com.live.voice_room.common.widget.NobleHeaderImageView
import com.live.voice_room.main.FlashConstant
import com.live.voice_room.util.Utils

class VoiceMarryItem @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttrs: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttrs) {

    /**
     * Read once from XML attributes; it picks the layout and a branch in setData.
     */
    private var isSmallItem = false

    init {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        // With null attrs getBoolean returns its default false, so the full layout is used.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.VoiceMarryItem)
        isSmallItem = typedArray.getBoolean(R.styleable.VoiceMarryItem_vmi_isSmallItem, false)
        View.inflate(context, if (isSmallItem) R.layout.item_live_voice_marry_small else R.layout.item_live_voice_marry, this)
        typedArray.recycle()
    }

    fun setData(voiceItem: VoiceLianmaiBean, isSucSel: Boolean = true) {
        findViewById<HTextView>(R.id.seatTv).text = voiceItem.seatValue
        findViewById<HTextView>(R.id.seatTv).isSelected = voiceItem.sex == 1
        findViewById<HImageView>(R.id.userImgBg).isSelected = voiceItem.sex == 1
        // isSucSel picks the length limit passed to setTextShowLength: 2 when true, 3 when false.
        findViewById<TextView>(R.id.userNameTv).setTextShowLength(voiceItem.nickname, if (isSucSel) 2 else 3)
        findViewById<TextView>(R.id.loveTv).text = Utils.getFormatNumber(context, voiceItem.heartRate)

        // Only mvpLocalMark == 1 gets the frame stored under "mvprxk" in FlashConstant.flashMap,
        // which must be a String for the cast; any other mark passes a null HeadimgInfo.
        if (voiceItem.mvpLocalMark == 1) {
            findViewById<NobleHeaderImageView>(R.id.userHeaderImg).setNobleType(FlashConstant.flashMap["mvprxk"] as String, voiceItem.headimgUrl)
        } else {
            // Casting null to HeadimgInfo? selects that setNobleType overload.
            findViewById<NobleHeaderImageView>(R.id.userHeaderImg).setNobleType(null as HeadimgInfo?, voiceItem.headimgUrl)
        }

        showHat(voiceItem)

        if (isSmallItem) {
            findViewById<TextView>(R.id.loveTv).setVisibility(View.GONE)
        } else {
            findViewById<TextView>(R.id.loveTv).setVisibility(View.GONE)
        }
    }

    private fun showHat(voiceItem: VoiceLianmaiBean) {
        var heartName = ""
        if (voiceItem.hatLevel == 0) {
            findViewById<FrameLayout>(R.id.heatLayout).setVisibility(View.GONE)
        } else {
            findViewById<FrameLayout>(R.id.heatLayout).setVisibility(View.VISIBLE)
            // isMan picks the man or woman level map; getValue throws NoSuchElementException if
            // the level is not a key.
            heartName = if (voiceItem.isMan) LiveConstance.LiveVoiceMarryConstance.marryHatManLevel.getValue(voiceItem.hatLevel) else LiveConstance.LiveVoiceMarryConstance.marryHatWomanLevel.getValue(voiceItem.hatLevel)
        }

        // heartName stays empty when hatLevel is 0, so the layout's children are removed only for
        // non-zero levels with a non-empty name.
        if (heartName.isNotEmpty()) {
            findViewById<FrameLayout>(R.id.heatLayout).removeAllViews()
        }
    }
}
