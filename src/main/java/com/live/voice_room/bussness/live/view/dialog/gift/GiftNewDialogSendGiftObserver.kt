/*
 * Handles the server's reply to a gift-send request from the gift dialog. It refreshes the
 * dialog's balance, the user's level figures, the whole-room animation and the free-gift counters.
 * onError covers failed requests. onSuccess branches on subCode, where 1 is handled as success and
 * 3, per its comment, as insufficient coins. For free gifts, the counts on giftInfo, on the
 * dialog's freeGiftBean and on the LiveStatisticsManager singleton are all lowered by
 * sendUserCount. That value is read from an IntRef when the reply arrives, so the caller can still
 * set it after building this observer.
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
import com.live.voice_room.bussness.live.manager.LiveStatisticsManager
import com.live.voice_room.util.UserUtil

import kotlin.jvm.internal.Ref

import org.greenrobot.eventbus.EventBus

class GiftNewDialogSendGiftObserver(
    private val giftDialog: GiftNewDialog,
    private val giftImageView: ImageView?,
    private val giftInfo: GiftInfo,
    private val giftIcon: String?,
    private val totalNum: Int,
    private val isFreeGift: Boolean,
    private val sendUserCount: Ref.IntRef
) : HttpObserver<HttpResult<String?>>() {
    override fun onError(e: HttpErrorException) {
        // Error code 3 shows the low-balance state and stops the combo. The toast below is shown
        // for every error, not only this one.
        if (e.code == 3) {
            giftDialog.balanceNotEnough()
            giftDialog.closeBatter()
        }
        ToastUtil.showMsg(e.message)
    }

    override fun onSuccess(httpResult: HttpResult<String?>?) {
        // A null result is dropped with no toast and no UI change.
        if (httpResult == null) {
            return
        }

        if (httpResult.subCode == 1) {
            // The obj string is parsed as SendGiftInfo, and the server's balance and level values
            // then replace the local ones.
            val sendGiftInfo = JSON.parseObject(httpResult.obj, SendGiftInfo::class.java)
            // Mystery mode stays on only if the server returns mysteryFlag 2; any other value
            // switches it off.
            if (giftDialog.isOpenMysteryMen && sendGiftInfo.mysteryFlag != 2) {
                giftDialog.setMysteryMenOpen(false)
            }
            giftDialog.updateDiamondNum(sendGiftInfo.diamondAalance)
            UserUtil.updateUserLevel(
                sendGiftInfo.platformLevel, sendGiftInfo.wealthNum,
                sendGiftInfo.wealthLevel, sendGiftInfo.charmNum, sendGiftInfo.charmLevel
            )
            if (giftDialog.isSendAll) {
                giftDialog.sendWholeWheatAnim(giftImageView)
            }

            // 不在房间内时，通知聊天页送礼成功
            if (giftDialog.roomId == -1L) {
                // The event goes to the default EventBus, carrying the gift name, the icon and
                // totalNum.
                EventBus.getDefault()
                    .post(ChatFragment.GiftSuccess(giftInfo.giftName, giftIcon!!, totalNum))
            }
            // Subtracts one free gift per recipient; for example, 5 free gifts sent to 3 users
            // leaves 2. The check skips the subtraction when the count is already 0.
            if (isFreeGift) {
                if (giftInfo.freeGiftNum > 0) {
                    giftInfo.freeGiftNum -= sendUserCount.element
                    val freeGiftBean = giftDialog.freeGiftBean
                    // Copies the new count into the dialog's freeGiftBean so both hold the same
                    // number.
                    if (freeGiftBean != null) freeGiftBean.freeGiftNum = giftInfo.freeGiftNum
                    val mGiftItemView = giftDialog.mGiftItemView
                    // Redraws only the selected cell at selGiftPos instead of the whole list.
                    mGiftItemView?.getGiftAdapter()?.notifyItemChanged(giftDialog.selGiftPos)
                }
                // The session counter in LiveStatisticsManager is lowered the same way, and only
                // while it is above zero.
                if (LiveStatisticsManager.getInstance().mFreeGiftInfoVo != null &&
                    LiveStatisticsManager.getInstance().mFreeGiftInfoVo!!.userFreeGiftNum > 0
                ) {
                    LiveStatisticsManager.getInstance().mFreeGiftInfoVo!!.userFreeGiftNum -= sendUserCount.element
                }
                val mFreeGiftInfoVo = LiveStatisticsManager.getInstance().mFreeGiftInfoVo
                // After every free-gift send, canGet is set to 1 and the free-gift countdown is
                // restarted.
                mFreeGiftInfoVo?.canGet = 1
                LiveStatisticsManager.getInstance().startGetFreeGiftCountDown(true)
            }
        } else if (httpResult.subCode == 3) {
            //金币不足
            val giftInfo = JSON.parseObject(httpResult.obj, SendGiftInfo::class.java)
            // Even when coins are short, the reply carries a SendGiftInfo, so the balance and
            // levels are refreshed before the server message is shown.
            giftDialog.updateDiamondNum(giftInfo.diamondAalance)
            UserUtil.updateUserLevel(
                giftInfo.platformLevel, giftInfo.wealthNum,
                giftInfo.wealthLevel, giftInfo.charmNum, giftInfo.charmLevel
            )
            ToastUtil.showMsg(httpResult.msg)
        } else if (httpResult.subCode == 4 || httpResult.subCode == 2) {
            // Codes 4 and 2 only show the server message.
            ToastUtil.showMsg(httpResult.msg)
        } else if (httpResult.msg.isNotEmpty()) {
            // Any other code shows the message only when it is non-empty.
            ToastUtil.showMsg(httpResult.msg)
        }
    }
}
