/*
 * Renders a gift notice in the live room's public screen as one styled line of text, and picks one
 * of three layouts from isPrank. Values 1 and 2 build a prank line from a formatted string
 * resource through getJokeSpannable, and value 1 also shows a save button. Any other value builds
 * a plain gift sentence in which '&' marks where the gift icon goes. getGiftSpannable prepends one
 * space per level icon and places the icons and the gift image, then setNickClick shifts nickname
 * positions by that same prefix length to attach Clickable spans.
 */
package com.live.voice_room.bussness.live.view.widget.publicscreen.binder

import android.graphics.Color
import android.text.SpannableString
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.util.common.RTLUtils
import com.privador.library.util.glide.ImageUtil
import com.privador.library.widget.CustomLinkMovementMethod
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.imresult.GiftNotice
import com.live.voice_room.bussness.live.features.joke.JokeMainDialog
import com.live.voice_room.bussness.live.view.widget.publicscreen.LiveBaseBinder
import com.live.voice_room.common.widget.span.ImageSpan
import com.live.voice_room.common.widget.span.SpanUtil

/**
 * 礼物消息
 */
class LiveGiftBinder() : LiveBaseBinder<GiftNotice>() {
    override fun getLayoutId(): Int = R.layout.widget_live_public_screen_item

    override fun convert(holder: BaseViewHolder, data: GiftNotice) {
        // Avatar and save button start hidden on every bind and only the prank branches show them,
        // so a reused row never keeps them from an earlier prank notice.
        val userImg = holder.getView<ImageView>(com.chunfeng.live.cavs.R.id.userImg)
        userImg.visibility = View.GONE

        val txtInfo = holder.getView<TextView>(R.id.commentTv)
        val rootView = holder.getView<View>(com.chunfeng.live.cavs.R.id.rootView)

        // Localized connecting words spliced into the plain gift sentence; the prank branches use
        // format resources instead.
        val giveStr: String = context.getString(R.string.gei)
        val linkerAllStr: String = context.getString(R.string.linker_all)
        val sendOutStr: String = context.getString(R.string.send_out)
        val batterStr: String = context.getString(R.string.batter)
        val saveBtn = holder.getView<View>(com.chunfeng.live.cavs.R.id.saveBtn)
        saveBtn.visibility = View.GONE
        // isPrank 1 gives a prank line filled with themeContent; its save button opens the save
        // action of JokeMainDialog for the receiver's id.
        if (data.isPrank == 1) {
            rootView.setBackgroundResource(R.drawable.ic_joke_menu_msg_bg)
            userImg.visibility = View.VISIBLE
            ImageUtil.loadCircleImg(context, userImg, data.giveHeadimgUrl)
            saveBtn.visibility = View.VISIBLE
            saveBtn.setOnClickListener {
                JokeMainDialog.showDialog(context,JokeMainDialog.actionOpenSave,data.receiveUserId)
            }
            txtInfo.setTextColor(Color.parseColor("#ffffff"))
            val str = getJokeSpannable(
                data.giveIsManager.toString(),
                data.giveUserId,
                data.giveNickname,
                data.receiveNickname,
                data.themeContent,
                data.giveWealthLevel,
                data.givePlatformLevel,
            )
            txtInfo.setText(str)
        } else if (data.isPrank == 2) {
            rootView.setBackgroundResource(R.drawable.ic_joke_menu_msg_bg)
            userImg.visibility = View.VISIBLE
            ImageUtil.loadCircleImg(context, userImg, data.giveHeadimgUrl)
            txtInfo.setTextColor(Color.parseColor("#ffffff"))
            val str = getJokeSpannable(
                data.giveIsManager.toString(),
                data.giveUserId,
                data.giveNickname,
                data.receiveNickname,
                data.giftName,
                data.giveWealthLevel,
                data.givePlatformLevel, false
            )

            txtInfo.setText(str)
        } else {
            // Overwrites the sender's name on the notice object itself, so the hidden-person label
            // is what the later steps search for, and it stays on data afterwards.
            if (data.isMysteryMan()) {
                data.giveNickname = context.getString(R.string.str_hide_person)
            }
            rootView.setBackgroundResource(R.drawable.live_shape_comment_item_gray)

            // textInfo comes from sixteen templates. batterTotalQuantity above 1 appends the combo
            // count and word, baseNum above 1 appends the per-send count, wholeWheatMark 1 puts
            // the all-mic label where the receiver name would go, and RTL changes the word order.
            // Each template writes one '&' as the slot for the gift image. Example: total 1,
            // baseNum 3, mark 0, left-to-right gives "G <give> R <send out> & X3".
            val textInfo: String
            if (data.batterTotalQuantity > 1) {
                if (data.baseNum > 1) {
                    if (data.wholeWheatMark == 1) {//全麦
                        textInfo = if (RTLUtils.isRTL()) {
                            " ${sendOutStr} ${data.giveNickname} & X${data.baseNum} X${data.batterTotalQuantity} ${batterStr} ${giveStr} ${linkerAllStr}"
                        } else {
                            "${data.giveNickname} ${giveStr} ${linkerAllStr} ${sendOutStr} & X${data.baseNum} X${data.batterTotalQuantity} ${batterStr}"
                        }
                    } else {
                        textInfo = if (RTLUtils.isRTL()) {
                            " ${sendOutStr} ${data.giveNickname} & X${data.baseNum} X${data.batterTotalQuantity} ${batterStr} ${giveStr} ${data.receiveNickname}"
                        } else {
                            "${data.giveNickname} ${giveStr} ${data.receiveNickname} ${sendOutStr} & X${data.baseNum} X${data.batterTotalQuantity} ${batterStr}"
                        }
                    }
                } else {
                    if (data.wholeWheatMark == 1) {
                        textInfo = if (RTLUtils.isRTL()) {
                            " ${sendOutStr} ${data.giveNickname} & X${data.batterTotalQuantity} ${batterStr} ${giveStr} ${linkerAllStr}"
                        } else {
                            "${data.giveNickname} ${giveStr} ${linkerAllStr} ${sendOutStr} & X${data.batterTotalQuantity} ${batterStr}"
                        }
                    } else {
                        textInfo = if (RTLUtils.isRTL()) {
                            " ${sendOutStr} ${data.giveNickname} & X${data.batterTotalQuantity} ${batterStr} ${giveStr} ${data.receiveNickname}"
                        } else {
                            "${data.giveNickname} ${giveStr} ${data.receiveNickname} ${sendOutStr} & X${data.batterTotalQuantity} ${batterStr}"
                        }
                    }
                }
            } else {
                if (data.baseNum > 1) {
                    if (data.wholeWheatMark == 1) {
                        textInfo = if (RTLUtils.isRTL()) {
                            " ${sendOutStr} ${data.giveNickname} & X${data.baseNum} ${giveStr} ${linkerAllStr}"
                        } else {
                            "${data.giveNickname} ${giveStr} ${linkerAllStr} ${sendOutStr} & X${data.baseNum}"
                        }
                    } else {
                        textInfo = if (RTLUtils.isRTL()) {
                            " ${sendOutStr} ${data.giveNickname} & X${data.baseNum} ${giveStr} ${data.receiveNickname}"
                        } else {
                            "${data.giveNickname} ${giveStr} ${data.receiveNickname} ${sendOutStr} & X${data.baseNum}"
                        }
                    }
                } else {
                    if (data.wholeWheatMark == 1) {
                        textInfo = if (RTLUtils.isRTL()) {
                            " ${sendOutStr} ${data.giveNickname} & ${giveStr} ${linkerAllStr} "
                        } else {
                            "${data.giveNickname} ${giveStr} ${linkerAllStr} ${sendOutStr} & "
                        }
                    } else {
                        textInfo = if (RTLUtils.isRTL()) {
                            " ${sendOutStr} ${data.giveNickname} & ${giveStr} ${data.receiveNickname} "
                        } else {
                            "${data.giveNickname} ${giveStr} ${data.receiveNickname} ${sendOutStr} & "
                        }
                    }
                }
            }

            // Normal notices use the theme text color and the gray background, which replaces the
            // white text and prank background a reused row may carry.
            txtInfo.setTextColor(ContextCompat.getColor(context, R.color.common_screen_main_color))
            val spannableString = getGiftSpannable(
                textInfo,
                data.giveWealthLevel,
                data.iconUrl,
                data.givePlatformLevel,
                data.isMysteryMan()
            )

            // Clickable spans go onto the same SpannableString that already holds the icon spans,
            // so their positions must include the prefix that getGiftSpannable added.
            txtInfo.setText(
                    setNickClick(
                            textInfo, data.giveNickname, data.receiveNickname,
                            spannableString, data.giveUserId, data.giveIsManager.toString(), data.receiveUserId,
                            data.receiveIsManager.toString(), data.isMysteryMan()
                    )
            )
        }
        // Set in every branch so the Clickable spans on names react to taps.
        txtInfo.movementMethod = CustomLinkMovementMethod.getInstance()
    }
    /**
     * Builds the prank line. nickName, jokeName and giveName fill the format resource in that
     * order, level icons occupy prepended spaces, both names get the theme color, jokeName gets a
     * fixed color, and the sender's name becomes Clickable for sendUserId.
     */
    private fun getJokeSpannable(
        targetIsManager:String,
        sendUserId:Long,
        nickName: String,
        giveName: String,
        jokeName: String,
        wealth: Int,
        platformLevel: Int,
        isJoke:Boolean=true,
    ): SpannableString {
        var sb: StringBuffer? = null
        if(isJoke){
            sb =
                StringBuffer(context.getString(com.live.voice_room.R.string.joke_message_format, nickName, jokeName,giveName))
        }else{
            sb =
                StringBuffer(context.getString(com.live.voice_room.R.string.joke_save_message_format, nickName, jokeName,giveName))
        }

        // One span per level icon from SpanUtil for wealth and platformLevel, and one leading
        // space per span so that span i can cover character i. Example: two icons turn "A ..."
        // into "  A ...", with the icons at 0..1 and 1..2.
        val spannableList =
            SpanUtil.getSpannableList(context, wealth, 0, platformLevel)
        for (i in spannableList.indices) {
            sb.insert(0, " ")
        }
        val spanStr = SpannableString(sb)
        val size = spannableList.size
        if (size > 0) {
            for (i in 0 until size) {
                setSpanAny(spanStr, spannableList[i], i, i + 1)
            }
        }
        // The indexOf calls run on the final text, which already contains the prepended spaces, so
        // no offset is added here.
        setSpanColor(spanStr,ContextCompat.getColor(context, R.color.common_screen_main_color),spanStr.indexOf(nickName),spanStr.indexOf(nickName)+nickName.length)
        setSpanColor(spanStr,ContextCompat.getColor(context, R.color.common_screen_main_color),spanStr.indexOf(giveName)-1,spanStr.indexOf(giveName)+giveName.length)
        // sb holds the same characters as spanStr, so these indices also fit the spannable.
        setSpanColor(spanStr, Color.parseColor("#F9C134"),sb.indexOf(jokeName),sb.indexOf(jokeName)+jokeName.length)

        // The click span is attached only when the sender's name is found in the formatted text.
        if(spanStr.indexOf(nickName)>=0){
            setSpanAny(
                spanStr,
                Clickable(
                    sendUserId,targetIsManager
                ),
                spanStr.indexOf(nickName), spanStr.indexOf(nickName) + nickName.length
            )}
        return spanStr
    }
    /**
     * Turns the plain gift sentence into a SpannableString in which the gift image replaces the
     * '&' character.
     */
    private fun getGiftSpannable(
        info: String, wealth: Int, giftSrc: String, platformLevel: Int,
        isMysteryMan: Boolean = false
    ): SpannableString {
        val sb = StringBuffer(info)
        //神秘人礼物
        if (isMysteryMan) {
            // Hidden senders get no level icons, so no prefix is added and the image goes straight
            // onto the '&' index of info.
            val spanStr = SpannableString(sb)
            val imgSpan = ImageSpan(context, giftSrc,true)
            setSpanAny(
                spanStr, imgSpan, info.lastIndexOf("&"), info.lastIndexOf("&") + 1
            )
            return spanStr
        }
        // Same prefix scheme as getJokeSpannable: one leading space per level icon, and icon i
        // spans i..i+1.
        val spannableList =
            SpanUtil.getSpannableList(context, wealth, 0, platformLevel)
        for (i in spannableList.indices) {
            sb.insert(0, " ")
        }
        val spanStr = SpannableString(sb)
        val size = spannableList.size
        if (size > 0) {
            for (i in 0 until size) {
                setSpanAny(spanStr, spannableList[i], i, i + 1)
            }
        }

        // The '&' moved right by the number of inserted spaces, so its index in info is shifted by
        // spannableList.size. Example: a '&' at 17 in info with two icons sits at 19, so the image
        // spans 19..20.
        val imgSpan = ImageSpan(context, giftSrc,true)
        setSpanAny(
            spanStr, imgSpan, info.lastIndexOf("&")+spannableList.size, info.lastIndexOf("&")+spannableList.size + 1
        )

        return spanStr
    }
    /**
     * Adds Clickable spans on both names of a gift sentence by mapping positions found in the
     * unprefixed textInfo into span.
     */
    private fun setNickClick(
        textInfo: String,
        sendNickname: String,
        receiveNickname: String,
        span: SpannableString,
        leftUserId: Long,
        leftIsManager: String,
        rightUserId: Long,
        rightIsManager: String,
        isMysteryMan: Boolean = false
    ): SpannableString {
        // Example: a textInfo of 20 characters and a span of 22 give prefixOffset 2, so a sender
        // found at 0 in textInfo starts at 2 in span. For hidden senders getGiftSpannable adds no
        // prefix, and the offset is 0.
        val prefixOffset = span.length - textInfo.length                        //等级图标占位的前缀长度
        // A name that is not found keeps -1 rather than being shifted by the offset.
        val sendNicknameIndex = textInfo.indexOf(sendNickname).let { if (it >= 0) it + prefixOffset else it }                  //昵称起始位置
        val receiverNicknameIndex = textInfo.indexOf(receiveNickname).let { if (it >= 0) it + prefixOffset else it }              //接收者昵称起始位置
        // Hidden senders get no click span on their name; the receiver's name is still made
        // Clickable.
        if (!isMysteryMan) {
            setSpanAny(span, Clickable(leftUserId, leftIsManager), sendNicknameIndex, sendNicknameIndex + sendNickname.length)
        }
        setSpanAny(span, Clickable(rightUserId, rightIsManager), receiverNicknameIndex, receiverNicknameIndex + receiveNickname.length)
        return span
    }

}
