/*
 * Refreshes the user's diamond balance from a user info request. A non-null UserInfo posts its
 * balance as a DiamondBus string event and stores it through UserUtil, while a null reply or an
 * error does nothing.
 */
package com.live.voice_room.bussness.live.view.dialog.gift

import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.event.DiamondBus
import com.live.voice_room.util.UserUtil
import org.greenrobot.eventbus.EventBus

class GiftNewDialogInitDataObserver :
    HttpObserver<UserInfo>(){

    override fun onError(e: HttpErrorException) {
    }

    override fun onSuccess(obj: UserInfo?) {
        obj?.apply {
            EventBus.getDefault().post(DiamondBus(this.diamondBalance.toString()))
            UserUtil.setUserMasonryBalance(this.diamondBalance)

        }
    }
}
