package com.live.voice_room.bussness.pay.presenter

import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.event.DiamondBus
import com.live.voice_room.util.UserUtil
import org.greenrobot.eventbus.EventBus

/**
 * Takes the user info fetched after a successful payment: the new diamond balance is broadcast
 * and stored. Errors are silent; the balance shown stays as it was.
 */
class BalanceObserver : HttpObserver<UserInfo>() {

    override fun onError(e: HttpErrorException) {
    }

    override fun onSuccess(obj: UserInfo?) {
        obj?.apply {
            EventBus.getDefault().post(DiamondBus(this.diamondBalance.toString()))
            UserUtil.setUserMasonryBalance(this.diamondBalance)
        }
    }
}
