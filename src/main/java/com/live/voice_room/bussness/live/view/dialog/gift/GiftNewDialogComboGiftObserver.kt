/*
 * Handles the server reply to a combo gift send from the gift dialog and applies its effects to
 * GiftNewDialog and UserUtil. On failure the error message is shown, and error code 3 also calls
 * balanceNotEnough and closeBatter. A reply with subCode 1 or 3 is parsed from its obj string into
 * SendGiftInfo. Its diamond balance and level fields then update the dialog and the stored user
 * levels. A subCode of 4 only shows the server message, and any other subCode is ignored.
 */
package com.live.voice_room.bussness.live.view.dialog.gift

import android.widget.ImageView
import com.alibaba.fastjson.JSON
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.http.basebean.HttpResult
import com.live.voice_room.bussness.chat.view.fragment.ChatFragment
import com.live.voice_room.bussness.live.data.bean.GiftInfo
import com.live.voice_room.bussness.live.data.bean.SendGiftInfo
import com.live.voice_room.util.UserUtil
import org.greenrobot.eventbus.EventBus

/**
 * 送礼弹窗-连击礼物监听
 */
class GiftNewDialogComboGiftObserver(
    private val giftDialog:GiftNewDialog,
    private val giftImageView: ImageView,
    private val giftInfo: GiftInfo,
    private val giftIcon: String,
    private val totalNum: Int,
) : HttpObserver<HttpResult<String>>() {
    override fun onError(e: HttpErrorException) {
        e.apply {
            // Code 3 is the only error that also calls balanceNotEnough and closeBatter, and every
            // error still ends in the toast.
            if (this.code == 3) {
                giftDialog.balanceNotEnough()
                giftDialog.closeBatter()
            }
            ToastUtil.showMsg(this.message)
        }
    }

    override fun onSuccess(httpResult: HttpResult<String>?) {
        if (httpResult == null) {
            return
        }
        when (httpResult.subCode) {
            1 -> {
                val sendGiftInfo =
                    JSON.parseObject(httpResult.obj, SendGiftInfo::class.java)
                // The mystery toggle is switched off only if it was open and the reply's
                // mysteryFlag is anything but 2, so a closed toggle is never touched here.
                if (giftDialog.isOpenMysteryMen && sendGiftInfo.mysteryFlag != 2) {
                    giftDialog.setMysteryMenOpen(false)
                }
                sendGiftInfo.apply {
                    giftDialog.updateDiamondNum(diamondAalance)
                    UserUtil.updateUserLevel(
                        platformLevel,
                        wealthNum,
                        wealthLevel,
                        charmNum,
                        charmLevel
                    )
                }


                // 开启全麦动画发送
                if (giftDialog.isSendAll) {
                    // Runs only when isSendAll is set, and passes giftImageView as the single
                    // argument.
                    giftDialog.sendWholeWheatAnim(giftImageView)
                }

                // A GiftSuccess event carrying the gift name, icon and totalNum goes to EventBus
                // only when roomId is -1; for any other roomId nothing is posted.
                if (giftDialog.roomId == -1L) {
                    EventBus.getDefault()
                        .post(ChatFragment.GiftSuccess(giftInfo.giftName, giftIcon, totalNum))
                }


            }
            3 -> {

                // Unlike subCode 1, this branch also shows the server message, and it leaves the
                // mystery toggle, the all-mic animation and the GiftSuccess event alone.
                val sendGiftInfo =
                    JSON.parseObject(httpResult.obj, SendGiftInfo::class.java)
                giftDialog.updateDiamondNum(sendGiftInfo.diamondAalance)
                ToastUtil.showMsg(httpResult.msg)
                sendGiftInfo.apply {
                    UserUtil.updateUserLevel(
                        platformLevel,
                        wealthNum,
                        wealthLevel,
                        charmNum,
                        charmLevel
                    )
                }
            }
            4 -> {
                ToastUtil.showMsg(httpResult.msg)
            }
        }
    }

}
