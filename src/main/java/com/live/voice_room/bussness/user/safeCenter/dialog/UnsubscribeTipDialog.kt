/*
 * Shows a centred confirmation popup whose confirm button logs the user out and switches the app
 * to a visitor identity, while the cancel button only closes it. Confirming runs checkRoom, then
 * logout. checkRoom stops at once if the user hosts the current room. Otherwise it shows a shared
 * loading dialog and leaves any live room. logout then calls the logout API, and its callbacks
 * hide that loading dialog again.
 */
package com.live.voice_room.bussness.user.safeCenter.dialog

import android.content.Context
import com.privador.library.ui.dialog.loading.LoadingDialogManager
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.util.ImHelper
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.login.data.api.LoginApi
import com.live.voice_room.bussness.login.data.bean.VisitorBean
import com.live.voice_room.event.UserLoginBus
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.util.UserUtil
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import org.greenrobot.eventbus.EventBus

class UnsubscribeTipDialog constructor(context: Context) : CenterPopupView(context) {

    companion object {

        /**
         * Wraps a new dialog instance in an XPopup builder and shows it straight away, so callers
         * need only a Context.
         */
        fun showDialog(context: Context) {
            XPopup.Builder(context)
                .asCustom(UnsubscribeTipDialog(context))
                .show()
        }

    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_user_safe_unsubscribe
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<HTextView>(R.id.unsubscribeTv).setOnClickListener {
            checkRoom()
        }

        findViewById<HTextView>(R.id.cancelUnsubscribeTv).setOnClickListener {
            dismiss()
        }
    }

    private fun checkRoom() {
        // A host with an open room gets only a toast. No loading dialog has been shown yet, so
        // there is nothing to hide on this path.
        if (LiveRoomManager.getInstance().roomInfo != null && LiveRoomManager.getInstance().isAnchor) {
            ToastUtil.showMsg(context.getString(R.string.current_live_cannot_exit))
            return
        }

        // Both callbacks in logout hide this loading dialog, so it never stays on screen after the
        // request ends.
        LoadingDialogManager.getInstance().showLoadingDialog()

        // The user leaves the live room before the logout request is sent.
        if (LiveRoomManager.getInstance().isLiveRoom) {
            LiveStartHelperNew.userDestroyRoom(true)
        }

        logout()
    }

    private fun logout() {
        LoginApi.getInstance()
            .logout()
            .`as`(RxUtil.bindLifecycle(this))
            .subscribe(object : HttpObserver<VisitorBean>() {
                // On failure only the loading dialog and a toast change. The stored user fields
                // stay as they were and the popup stays open.
                override fun onError(e: HttpErrorException?) {
                    LoadingDialogManager.getInstance().hideLoadingDialog()
                    ToastUtil.showMsg(e?.message)
                }

                override fun onSuccess(t: VisitorBean) {
                    // The visitor fields from the response are assigned after
                    // UserUtil.logoutSuccess() runs, so they are the values written last.
                    EventBus.getDefault().post(UserLoginBus(false))
                    LoadingDialogManager.getInstance().hideLoadingDialog()
                    UserUtil.logoutSuccess()
                    UserUtil.imPassword = t.imPassword
                    UserUtil.nickname = context.getString(R.string.visitor)
                    UserUtil.userId = t.userId
                    ImHelper.visitorLogin(null)
                    //切换到首页
                    MainActivity.start(context, 0)
                    // Posts a bare Boolean on the default bus, which reaches subscribers whose
                    // event type is Boolean.
                    EventBus.getDefault().post(true)
                }
            })
    }
}
