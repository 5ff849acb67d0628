package com.live.voice_room.bussness.live.view.dialog.gift

import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.live.voice_room.bussness.live.data.bean.PackageInfo
import com.live.voice_room.util.UserUtil

/**
 * Handles the server's reply to using a noble card from the backpack. On error it adds one card
 * back to giftQuantity. On success it reads nobleType from the JSON reply, stores it through
 * UserUtil and shows the UseNobleCardDialog. It then drops the card from the adapter and
 * packageInfoList once its quantity is 0.
 */
class GiftNewDialogUseNobleCardObserver(
    private val giftInfo: PackageInfo,
    private val adapter: BaseQuickAdapter<PackageInfo, BaseViewHolder>?,
    private val giftDialog: GiftNewDialog
) : HttpObserver<String?>() {
    override fun onError(e: HttpErrorException?) {
        // Exactly one card is restored, matching a single use.
        giftInfo.giftQuantity = giftInfo.giftQuantity + 1
        adapter?.notifyDataSetChanged()
        ToastUtil.showMsg(e?.message)
    }

    override fun onSuccess(t: String?) {
        // runCatching swallows any failure in parsing, storing or showing the dialog, so the
        // removal below still runs.
        runCatching {
            val nobleType = JSON.parseObject(t).getInteger("nobleType")
            UserUtil.setNobleType(nobleType)
            UseNobleCardDialog.showDialog(giftDialog.context, nobleType, giftInfo.giftName)
        }
        // Removal also resets the selection to position 0 and clears the selected image.
        if (giftInfo.giftQuantity == 0) {
            giftDialog.selPacketPos = 0
            giftDialog.currCheckPackageGiftImageView = null
            giftDialog.mPacketItemView?.setSelectPos(0)
            adapter?.remove(giftInfo)
            giftDialog.packageInfoList.remove(giftInfo)
            adapter?.notifyDataSetChanged()
        }
    }
}
