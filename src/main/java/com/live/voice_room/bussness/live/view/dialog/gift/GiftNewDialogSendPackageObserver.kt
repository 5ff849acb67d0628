/*
 * Handles the server's reply to sending a gift from the backpack (package) list. The code treats
 * giftInfo.giftQuantity as already lowered by trueSendNumber when the request was made. It adds
 * that amount back on a request error or on any subCode other than 1. On success it removes an
 * item whose quantity reached 0 and refreshes the balance, levels, animation and chat notice as
 * the normal gift path does. The packet adapter is redrawn after every non-null reply.
 */
package com.live.voice_room.bussness.live.view.dialog.gift

import android.widget.ImageView

import com.alibaba.fastjson.JSON
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.http.basebean.HttpResult
import com.live.voice_room.bussness.chat.view.fragment.ChatFragment
import com.live.voice_room.bussness.live.data.bean.PackageInfo
import com.live.voice_room.bussness.live.data.bean.SendGiftInfo
import com.live.voice_room.util.UserUtil

import org.greenrobot.eventbus.EventBus

class GiftNewDialogSendPackageObserver(
    private val giftDialog: GiftNewDialog,
    private val giftInfo: PackageInfo,
    private val trueSendNumber: Int,
    private val giftImageView: ImageView?,
    private val giftIcon: String?,
    private val totalNum: Int,
) : HttpObserver<HttpResult<String?>>() {
    override fun onError(e: HttpErrorException) {
        // Error code 3 shows the low-balance state and stops the combo before the quantity is
        // restored.
        if (e.code == 3) {
            giftDialog.balanceNotEnough()
            giftDialog.closeBatter()
        }
        // Restores the sent amount; for example, 2 left after sending 3 becomes 5 again.
        giftInfo.giftQuantity = giftInfo.giftQuantity + trueSendNumber
        giftDialog.mPacketItemView?.packetAdapter?.notifyDataSetChanged()
        ToastUtil.showMsg(e.message)
    }

    override fun onSuccess(httpResult: HttpResult<String?>?) {
        if (httpResult == null) {
            return
        }
        // Covers every non-success code, including 2 and others that show no toast below.
        if (httpResult.subCode != 1) {
            giftInfo.giftQuantity = giftInfo.giftQuantity + trueSendNumber
        }
        if (httpResult.subCode == 1) {
            // When a successful send uses up the item, it is removed from both the adapter and
            // packageInfoList. The selection is reset to position 0 and the selected image is
            // cleared.
            if (giftInfo.giftQuantity == 0) {
                giftDialog.selPacketPos = 0
                giftDialog.currCheckPackageGiftImageView = null
                giftDialog.mPacketItemView?.setSelectPos(0)
                giftDialog.mPacketItemView?.packetAdapter?.remove(giftInfo)
                giftDialog.packageInfoList.remove(giftInfo)
                giftDialog.setSyncViewShow()
            }

            // The reply is parsed as the same SendGiftInfo the normal gift path uses.
            val sendGiftInfo = JSON.parseObject(httpResult.obj, SendGiftInfo::class.java)
            if (giftDialog.isOpenMysteryMen && sendGiftInfo.mysteryFlag != 2) {
                giftDialog.setMysteryMenOpen(false)
            }
            giftDialog.updateDiamondNum(sendGiftInfo.diamondAalance)
            UserUtil.updateUserLevel(
                sendGiftInfo.platformLevel, sendGiftInfo.wealthNum,
                sendGiftInfo.wealthLevel, sendGiftInfo.charmNum, sendGiftInfo.charmLevel
            )
            if (giftDialog.isSendAll) {
                // Same whole-room animation as the normal gift path, called here with a second
                // argument of false.
                giftDialog.sendWholeWheatAnim(giftImageView, false)
            }

            // 不在房间内时，通知聊天页送礼成功
            if (giftDialog.roomId == -1L) {
                EventBus.getDefault()
                    .post(ChatFragment.GiftSuccess(giftInfo.giftName, giftIcon!!, totalNum))
            }
        } else if (httpResult.subCode == 3) {
            //金币不足
            val giftInfo = JSON.parseObject(httpResult.obj, SendGiftInfo::class.java)
            // Coins short: the balance and levels are still taken from the reply before the toast.
            giftDialog.updateDiamondNum(giftInfo.diamondAalance)
            UserUtil.updateUserLevel(
                giftInfo.platformLevel, giftInfo.wealthNum,
                giftInfo.wealthLevel, giftInfo.charmNum, giftInfo.charmLevel
            )
            ToastUtil.showMsg(httpResult.msg)
        } else if (httpResult.subCode == 4) {
            // Only code 4 shows a toast; other failure codes restore the quantity without one.
            ToastUtil.showMsg(httpResult.msg)
        }
        // The full-list redraw shows the restored or removed quantity.
        giftDialog.mPacketItemView?.packetAdapter?.notifyDataSetChanged()
    }
}
