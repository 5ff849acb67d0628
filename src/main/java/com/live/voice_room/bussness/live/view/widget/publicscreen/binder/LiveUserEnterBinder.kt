/*
 * Builds the public-screen row announcing that a user entered the room. The background drawable's
 * level is set to nobleType, and then getCommonSpannable produces one of two texts. For nobleType
 * 0 or below, the text is the nickname plus the coming text, with wealth, charm, medal and
 * platform levels. Otherwise it is the noble name, nickname, come2 and a noble-open link,
 * recoloured by ranges found with indexOf. In both cases, the first occurrence of the nickname is
 * made clickable and calls headViewClick.
 */
package com.live.voice_room.bussness.live.view.widget.publicscreen.binder

import android.graphics.Color
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.util.common.CommonUtil
import com.privador.library.util.common.NotClickDoubleUtil
import com.privador.library.widget.CustomLinkMovementMethod
import com.privador.library.widget.setSpanAny
import com.privador.library.widget.setSpanColor
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.imresult.AudienceEnterNotice
import com.live.voice_room.bussness.live.util.NobleUtil
import com.live.voice_room.bussness.live.view.widget.publicscreen.LiveBaseBinder
import com.live.voice_room.bussness.user.nobleCenter.activity.NobleNewActivity
import com.live.voice_room.util.UserUtil

/**
 * description 用户进入
 */
class LiveUserEnterBinder : LiveBaseBinder<AudienceEnterNotice>() {

    override fun getLayoutId(): Int {
        return R.layout.widget_live_public_screen_item
    }

    override fun convert(holder: BaseViewHolder, data: AudienceEnterNotice) {
        holder.getView<ImageView>(com.chunfeng.live.cavs.R.id.userImg).visibility = View.GONE
        val txtInfo = holder.getView<TextView>(R.id.commentTv)
        txtInfo.setTextColor(Color.parseColor("#ffffff"))
        val rootView = holder.getView<View>(com.chunfeng.live.cavs.R.id.rootView)
        val nobleLevel = data.nobleType
        // Both branches then set the drawable level to nobleLevel, so each noble type, and any
        // value of 0 or below, gets its own level on the shared background.
        rootView.setBackgroundResource(R.drawable.live_shape_comment_item_noble_level)
        //非贵族等级
        val sb = if (nobleLevel <= 0) {
            rootView.background.level = nobleLevel
            getCommonSpannable(
                data.nickname + " " + context.getString(R.string.coming),
                "",
                data.wealthLevel,
                data.charmLevel,
                true,
                true,
                data.userMedal,
                platformLevel = data.platformLevel
            )
        } else {
            rootView.background.level = nobleLevel
            val come2 = context.getString(R.string.come2)
            val nickNameLength = CommonUtil.realLength(data.nickname)
            // When realLength of the nickname is 12 through 21 inclusive, the noble-open text
            // starts on a new line. A length of 15 adds the "\n", while 8 or 25 keep it inline.
            val nobleOpen = if (nickNameLength in 12..21) {
                "\n" + context.getString(R.string.noble_open)
            } else {
                context.getString(R.string.noble_open)
            }

            val nobleName = NobleUtil.getNobleName(nobleLevel)
            // Unlike the other branch, 0 is passed for both the wealth and charm levels here.
            val spannable = getCommonSpannable(
                nobleName + " " + data.nickname + " " + come2 + "  " + nobleOpen,
                "",
                0,
                0,
                false,
                true,
                data.userMedal,
                true,
                0
            )
            // Every range below comes from indexOf, so it covers the first occurrence of its
            // string. The guard skips the link when the built text lacks nobleOpen.
            if (spannable.indexOf(nobleOpen) >= 0) {
                spannable.setSpanAny(object : ClickableSpan() {
                    override fun updateDrawState(ds: TextPaint) {
                    }

                    override fun onClick(widget: View) {
                        if (NotClickDoubleUtil.isFastDoubleClick()) {
                            return
                        }
                        if (!UserUtil.isLoginToDialog()) {
                            return
                        }
                        // The noble page opens with the current user's noble type, not with the
                        // entering user's.
                        NobleNewActivity.start(context, UserUtil.getNobleType())
                    }
                }, spannable.indexOf(nobleOpen), spannable.indexOf(nobleOpen) + nobleOpen.length)
                // The second argument makes the size 12 dp.
                spannable.setSpanAny(AbsoluteSizeSpan(12, true), spannable.indexOf(nobleOpen), spannable.indexOf(nobleOpen) + nobleOpen.length)
            }
            spannable.setSpanColor(
                Color.parseColor("#ffffff"),
                spannable.indexOf(nobleName), spannable.indexOf(nobleName) + nobleName.length
            )
            spannable.setSpanColor(
                Color.parseColor("#ffffff"),
                spannable.indexOf(come2), spannable.indexOf(come2) + come2.length
            )
            // #99ffffff is white with alpha 0x99, so noble-open shows dimmer than the white noble
            // name and come2.
            spannable.setSpanColor(
                Color.parseColor("#99ffffff"),
                spannable.indexOf(nobleOpen), spannable.indexOf(nobleOpen) + nobleOpen.length
            )
            spannable
        }

        /**
         * 点击昵称时  弹出对应的dialog
         */
        if (sb.indexOf(data.nickname) >= 0) {
            // This applies in both branches. The span lands on the first match of the nickname,
            // and isManager is passed on as a string.
            sb.setSpanAny(object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                }

                override fun onClick(widget: View) {
                    if (!UserUtil.isLoginToDialog()) {
                        return
                    }
                    headViewClick(data.userId, data.isManager.toString())
                }
            }
                , sb.indexOf(data.nickname), sb.indexOf(data.nickname) + data.nickname.length)
        }
        txtInfo.text = sb
        // The movement method lets the nickname and noble-open spans receive taps.
        txtInfo.movementMethod = CustomLinkMovementMethod.getInstance()
    }

}
