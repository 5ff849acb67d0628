/*
 * Shows a centred popup about a live-room rule violation, worded for whoever is viewing it. The
 * companion showDialog filters viewers, stores the notification in mViolateRuleVo and shows the
 * popup through XPopup. onCreate then reads that field to fill the title, content and buttons, so
 * the field must be set before the popup is shown. The violating user sees a warning. The room
 * owner sees either a handling notice or a message whose nickname opens a linker management menu.
 * From that menu the owner can view the profile, send a gift, toggle the microphone or remove the
 * user from the mic, and the mic actions go through helper calls whose callbacks do nothing.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.privador.library.widget.CustomLinkMovementMethod
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.setSpanAny
import com.privador.library.widget.setSpanColor
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.bean.ViolateRuleVo
import com.live.voice_room.bussness.live.data.bean.VoiceLianmaiBean
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.util.LiveVideoLianMaiHelper
import com.live.voice_room.bussness.live.util.LiveVoiceLianMaiHelper
import com.live.voice_room.bussness.live.util.listener.ApiCallBack
import com.live.voice_room.bussness.live.view.dialog.gift.GiftNewDialog
import com.live.voice_room.common.widget.ItemDialog
import com.live.voice_room.util.UserUtil
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView

/**
 *
 *Describe: 直播违规对话框
 */
class ViolateRuleDialog(context: Context) : CenterPopupView(context) {

    /**
     * Set only by showDialog before the popup is shown. If it is null, onCreate fills nothing and
     * the down-mic button does nothing.
     */
    private var mViolateRuleVo: ViolateRuleVo? = null

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_violate_rule
    }

    override fun onCreate() {
        super.onCreate()
        // Branches on who is viewing: first the violator, then the room owner who is also the
        // anchor. Any other viewer gets the layout's default text.
        mViolateRuleVo?.let { notification ->
            if (notification.userId == UserUtil.userId) {
                var mContent = ""
                // warnType 2 gives a fixed message. Otherwise the text depends on violationNum: 1
                // gives content_2 with contentMsg, and 2 adds content_3 on a new line. Any other
                // count leaves mContent empty, so tv_content is cleared.
                if (notification.warnType == 2) {
                    mContent = "${context.getString(R.string.str_violate_rule_content_4)}"
                } else {
                    when (notification.violationNum) {
                        1 -> {
                            mContent =
                                context.getString(R.string.str_violate_rule_content_2,notification.contentMsg)
                        }
                        2 -> {
                            mContent =
                                context.getString(R.string.str_violate_rule_content_2,notification.contentMsg) + "\n" +
                                        "${context.getString(R.string.str_violate_rule_content_3)}"
                        }
                    }
                }
                findViewById<AppCompatTextView>(R.id.tv_content).text = mContent
            } else if (UserUtil.userId == notification.anchorUserId && LiveRoomManager.getInstance().isAnchor) {
                //当前用户是房主
                if (notification.warnType == 2) {
                    findViewById<AppCompatTextView>(R.id.tv_title).text = "${context.getString(R.string.str_handle_notification)}"
                    findViewById<AppCompatTextView>(R.id.tv_content).text = "${context.getString(R.string.str_violate_rule_content_5,notification.nickname)}"
                } else {
                    // The down-mic button is made visible only in this branch.
                    findViewById<AppCompatTextView>(R.id.tv_down_mic).visibility = View.VISIBLE
                    val mStr = context.getString(R.string.str_violate_rule_content_1,notification.nickname,notification.contentMsg)
                    val sp = SpannableString(mStr)
                    // The span covers the first place the nickname appears in the formatted
                    // string. For example, a nickname of length 4 starting at index 10 gives the
                    // range 10 to 14.
                    val posStart = mStr.indexOf(notification.nickname)
                    val posEnd = posStart + notification.nickname.length
                    sp.setSpanAny(object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            // Looks up the violator among the current linkers, and a match opens
                            // the management menu. The popup is dismissed whether or not a match
                            // was found.
                            LiveVoiceLinkerManager.getInstance().linerList.forEach {
                                if (it.userId == notification.userId) {
                                    showManageDialog(it)
                                }
                            }
                            dismiss()
                        }

                        // Left empty so the default link underline and colour are not drawn. The
                        // colour comes from setSpanColor below instead.
                        override fun updateDrawState(ds: TextPaint) {
                        }
                    }, posStart, posEnd)
                    sp.setSpanColor(Color.parseColor("#77D3FC"), posStart, posEnd)
                    findViewById<AppCompatTextView>(R.id.tv_content).text = sp
                    // A link movement method is needed for the ClickableSpan to receive taps.
                    findViewById<AppCompatTextView>(R.id.tv_content).movementMethod = CustomLinkMovementMethod()
                }
            }
        }
        findViewById<AppCompatTextView>(R.id.tv_down_mic).setClickNotDoubleListener {
            // Returns when no notification is stored, before the violator is removed from the mic.
            mViolateRuleVo ?: return@setClickNotDoubleListener
            downLianMai()
            dismiss()
        }
        findViewById<AppCompatTextView>(R.id.tv_sure).setClickNotDoubleListener {
            this@ViolateRuleDialog.dismiss()
        }
    }

    /**
     * 连麦管理
     * @param linkerItem 连麦对象
     */
    private fun showManageDialog(linkerItem: VoiceLianmaiBean) {
        // Positions 0 to 3 in the listener must follow the order of the items built by
        // getLinkerHandler.
        ItemDialog.showDialog(
            this@ViolateRuleDialog.context,
            getLinkerHandler(linkerItem),
            object : ItemDialog.OnActionListener {
                override fun onPositionClick(position: Int) {
                    when (position) {
                        0 -> UserInfoNewDialog.showDialog(context, linkerItem.userId, true)
                        1 -> GiftNewDialog.showDialog(
                            context,
                            LiveRoomManager.getInstance().roomId,
                            linkerItem.headimgUrl,
                            linkerItem.nickname,
                            linkerItem.userId
                        )
                        2 -> microState(linkerItem)
                        // downLianMai acts on the user in mViolateRuleVo, not on linkerItem. The
                        // two match here because the menu is opened only for the linker whose
                        // userId equals the violator's.
                        3 -> downLianMai()
                    }
                }
            })

    }

    private fun downLianMai(){
        // Returns early when no notification is stored. The violator's userId is sent as a string.
        mViolateRuleVo ?: return
        LiveVoiceLianMaiHelper.voiceLianMaiDown(
            mViolateRuleVo!!.userId.toString(),
            object : ApiCallBack {
                override fun onSuccess(data: Any?) {
                }

                override fun onError(errCode: Int, errMsg: String?) {
                }
            })
    }

    private fun getLinkerHandler(linkerItem: VoiceLianmaiBean): MutableList<ItemDialog.Item> {
        val colorItem = ContextCompat.getColor(context, R.color.color_text_black)
        // The third label shows the current microphone state, so choosing it toggles the mic. The
        // last item uses a different colour from the rest.
        val optionItems = arrayOf(
                ItemDialog.Item(context.getString(R.string.see_person_data), colorItem),
                ItemDialog.Item(context.getString(R.string.give_gift), colorItem),
                if (linkerItem.isOpenMicro)
                    ItemDialog.Item(context.getString(R.string.mute_micro), colorItem)
                else
                    ItemDialog.Item(context.getString(R.string.open_microphone), colorItem),
            ItemDialog.Item(context.getString(R.string.down_linker), ContextCompat.getColor(context, R.color.color_feature_2))
        )
        return mutableListOf(*optionItems)
    }

    /**
     * 连麦者麦克风状态的改变
     */
    private fun microState(linkerItem: VoiceLianmaiBean) {
        LiveVideoLianMaiHelper.lianMaiMicro(
            linkerItem.userId,
            if (linkerItem.isOpenMicro) 0 else 1,
            object : ApiCallBack {
                override fun onSuccess(data: Any?) {
                }

                override fun onError(errCode: Int, errMsg: String?) {
                }
            })
    }

    companion object {
        fun showDialog(context: Context?, violateRuleVo: ViolateRuleVo?) {
            context ?: return
            violateRuleVo ?: return
            // Skips the popup unless the viewer is the violator or the anchor. onCreate narrows
            // the anchor case further by checking anchorUserId.
            if (violateRuleVo.userId != UserUtil.userId && !LiveRoomManager.getInstance().isAnchor) return
            val mWindow = ViolateRuleDialog(context)
            mWindow.mViolateRuleVo = violateRuleVo
            // Touching outside does not close the popup, so it is closed through its buttons or
            // the nickname link.
            XPopup.Builder(context)
                .hasShadowBg(false)
                .dismissOnTouchOutside(false)
                .asCustom(mWindow)
                .show()
        }
    }
}
