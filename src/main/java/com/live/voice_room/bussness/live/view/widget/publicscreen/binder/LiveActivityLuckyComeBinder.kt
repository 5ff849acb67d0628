/*
 * Renders a LuckyGoddessComeVo row. bigPrize picks one of three HTML format strings for the
 * message and a label for the action button. The button's click then uses the same bigPrize value
 * to decide between only running the login check and switching to the notice's live room.
 * User-supplied names are HTML-escaped before being formatted, so they show as literal text.
 */
package com.live.voice_room.bussness.live.view.widget.publicscreen.binder

import android.text.TextUtils
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.live.data.imresult.LuckyGoddessComeVo
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.widget.publicscreen.LiveBaseBinder
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils

class LiveActivityLuckyComeBinder : LiveBaseBinder<LuckyGoddessComeVo>() {
    override fun getLayoutId(): Int = R.layout.widget_live_public_lucky_come

    override fun convert(holder: BaseViewHolder, data: LuckyGoddessComeVo) {
        val txtInfo = holder.getView<AppCompatTextView>(R.id.commentTv)
        val tvNowJoin = holder.getView<AppCompatTextView>(R.id.tv_now_join)
        // Values 1, 2 and 3 have branches. Any other value sets neither text in this call, so the
        // views keep whatever they held before.
        when (data.bigPrize) {
            1 -> {
                // For example, a userName containing "<b>" is escaped by htmlText, so fromHtml
                // shows it as typed rather than as bold markup.
                txtInfo.text = HtmlCompat.fromHtml(
                    String.format(
                        context.getString(R.string.str_get_prize_info),
                        htmlText(data.userName),
                        Utils.getFormatNumber(data.resultDiamondsNum)
                    ), HtmlCompat.FROM_HTML_MODE_LEGACY
                )
                tvNowJoin.text = context.getString(R.string.str_now_join)
            }
            2 -> {
                txtInfo.text = HtmlCompat.fromHtml(
                    String.format(
                        context.getString(R.string.str_get_super_prize_info),
                        htmlText(data.userName),
                        htmlText(data.resultName),
                        Utils.getFormatNumber(data.resultDiamondsNum)
                    ), HtmlCompat.FROM_HTML_MODE_LEGACY
                )
                tvNowJoin.text = context.getString(R.string.str_now_join)
            }
            3 -> {
                // Scene 3 names both the user and the live user and takes no diamond count, unlike
                // branches 1 and 2.
                txtInfo.text = HtmlCompat.fromHtml(
                    String.format(
                        context.getString(R.string.str_lucky_info),
                        htmlText(data.userName),
                        htmlText(data.liveUserName)
                    ), HtmlCompat.FROM_HTML_MODE_LEGACY
                )
                tvNowJoin.text = context.getString(R.string.str_get_lucky)
            }
        }

        tvNowJoin.setClickNotDoubleListener {
            when (data.bigPrize) {
                // For prize types 1 and 2, the click only runs the login check, and its Boolean
                // result is ignored.
                1, 2 -> {
                    UserUtil.isLoginToDialog()
                }
                3 -> {
                    // Enters the room only when the notice carries a nonzero room id that differs
                    // from the current infoRoomId. A click from inside that same room does
                    // nothing.
                    if (LiveRoomManager.getInstance().infoRoomId != data.liveRoomId && data.liveRoomId != 0L) {
                        LiveStartHelperNew.enterLiveActivity(context,
                            LiveStartConfigBuilder().apply {
                                this.roomId = data.liveRoomId
                            })
                    }
                }
            }
        }
    }

    /**
     * Converts any value with toString, so a null becomes the text "null", then HTML-escapes it
     * for use inside fromHtml.
     */
    private fun htmlText(value: Any?): String = TextUtils.htmlEncode(value.toString())
}
