/*
 * Handles the server reply to a combo send of a backpack (PackageInfo) gift, keeping the item's
 * giftQuantity and the dialog's package list in step with the result. On an error, or on any
 * subCode other than 1, it adds trueSendNumber back to giftQuantity. On subCode 1, an item whose
 * quantity is 0 is taken out of both the adapter and packageInfoList. Replies with subCode 1 or 3
 * update the diamond balance and user levels from SendGiftInfo, and the package adapter is redrawn
 * after every non-null reply.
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

class GiftNewDialogComboPackageObserver(
    private val giftDialog : GiftNewDialog,
    private val giftInfo: PackageInfo,
    private val trueSendNumber: Int,
    private val giftImageView: ImageView,
    private val giftIcon: String,
    private val totalNum: Int,
) : HttpObserver<HttpResult<String>>() {
    override fun onError(e: HttpErrorException) {
        e.apply {
            // Code 3 also calls balanceNotEnough and closeBatter before the count is added back.
            if (this.code == 3) {
                giftDialog.balanceNotEnough()
                giftDialog.closeBatter()
            }
            // 发送失败，退回背包礼物数量
            giftInfo.giftQuantity += trueSendNumber
            // Redraws the list so the added-back count shows at once, because the error path never
            // reaches the redraw at the end of onSuccess.
            giftDialog.mPacketItemView?.packetAdapter?.notifyDataSetChanged()
            ToastUtil.showMsg(this.message)
        }
    }

    override fun onSuccess(httpResult: HttpResult<String>?) {
        if (httpResult == null) {
            return
        }
        // Runs before the when, so subCode 3, subCode 4 and any unknown subCode all add the count
        // back. Example: giftQuantity 0 with trueSendNumber 5 becomes 5, so the item below is not
        // removed.
        if (httpResult.subCode != 1) {
            giftInfo.giftQuantity += trueSendNumber
        }
        when (httpResult.subCode) {
            1 -> {
                // The count can still be 0 here only on success. In that case the selection goes
                // back to position 0, the current image view is cleared, the item leaves both the
                // adapter and packageInfoList, and closeBatter is called.
                if (giftInfo.giftQuantity == 0) {
                    giftDialog.selPacketPos = 0
                    giftDialog.currCheckPackageGiftImageView = null
                    giftDialog.mPacketItemView?.setSelectPos(0)
                    giftDialog.mPacketItemView?.packetAdapter?.remove(giftInfo)
                    giftDialog.packageInfoList.remove(giftInfo)
                    giftDialog.closeBatter()
                }
                giftInfo.iconUrl

                val sendGiftInfo =
                    JSON.parseObject(httpResult.obj, SendGiftInfo::class.java)
                if (giftDialog.isOpenMysteryMen) {
                    if (sendGiftInfo.mysteryFlag != 2) {
                        giftDialog.setMysteryMenOpen(false)
                    }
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
                    // Only this backpack path passes false as the second argument; the gift-shop
                    // observer calls sendWholeWheatAnim with just the image view.
                    giftDialog.sendWholeWheatAnim(giftImageView, false)
                }

                if (giftDialog.roomId == -1L) {
                    EventBus.getDefault()
                        .post(ChatFragment.GiftSuccess(giftInfo.giftName, giftIcon, totalNum))
                }


            }
            3 -> {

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

        // Runs for every non-null reply, so any count added back above shows in the list.
        giftDialog.mPacketItemView?.packetAdapter?.notifyDataSetChanged()
    }
}
