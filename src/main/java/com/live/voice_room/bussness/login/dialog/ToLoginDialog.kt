/*
 * Shows a centered prompt that sends the user to the login screen, tracking at most one prompt at
 * a time in a companion field. show either keeps the tracked prompt or dismisses it and builds a
 * new one, then presents it through XPopup. The isCanBack flag controls the close icon,
 * outside-touch and back-key dismissal, and is passed on to LoginMainActivity. Each prompt
 * registers with EventBus in onCreate and unregisters in destroy; while registered, a
 * DISMISS_LOGIN_DIALOG event closes it.
 */
package com.live.voice_room.bussness.login.dialog

import android.content.Context
import android.view.View
import com.privador.library.ActivityManager
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.bean.EventBusVo
import com.live.voice_room.bussness.login.activity.LoginMainActivity
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import kotlinx.android.synthetic.main.dialog_live_to_login.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ToLoginDialog(context: Context) : CenterPopupView(context) {

    companion object {

        /**
         * One shared instance, so at most one login prompt is tracked at a time. Dismiss clears
         * it; onDismiss and destroy clear it only while it still refers to that prompt.
         */
        private var loginDialog: ToLoginDialog? = null

        fun show(context: Context, isCanBack: Boolean = true) {

            if (loginDialog != null) {
                // The existing prompt is kept only when the new request is dismissible and the
                // prompt belongs to the current top activity. A non-dismissible request always
                // replaces it, for example to remove the close icon and block the back key.
                if (isCanBack && loginDialog!!.context == ActivityManager.getInstance().topActivity) {
                    return
                }
                loginDialog?.dismiss()
                loginDialog = null
            }
            // isCanBack is set before show, because onCreate reads it to decide whether the close
            // icon is visible.
            loginDialog = ToLoginDialog(context).also {
                it.isCanBack = isCanBack
            }

            XPopup.Builder(context)
                .dismissOnTouchOutside(isCanBack) //点击外部是否销毁弹窗
                .dismissOnBackPressed(isCanBack) //按返回键是否销毁弹窗
                .asCustom(loginDialog).show()

        }
    }

    private var isCanBack = true

    override fun getImplLayoutId(): Int {

        return R.layout.dialog_live_to_login
    }

    override fun onCreate() {
        super.onCreate()
        // This registration is paired with the unregister in destroy. Without that pairing, a
        // closed prompt would still receive events.
        EventBus.getDefault().register(this)
        iv_close.visibility = if (isCanBack) View.VISIBLE else View.GONE
        toLoginBtn.setClickNotDoubleListener {

            // The flag is forwarded so the login screen applies the same rule about whether the
            // user may back out.
            LoginMainActivity.start(context, isCanBack = isCanBack)
            dismiss()

        }
        iv_close.setClickNotDoubleListener {
            dismiss()
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun busDismissDialog(vo: EventBusVo?) {
        // A null event, or any type other than DISMISS_LOGIN_DIALOG, is ignored.
        when (vo?.type) {
            EventBusVo.DISMISS_LOGIN_DIALOG -> {
                dismiss()
            }

            else -> {
            }
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        if (loginDialog === this) {
            loginDialog = null
        }

    }

    override fun dismiss() {
        super.dismiss()

        loginDialog = null

    }

    override fun destroy() {
        super.destroy()
        if (loginDialog === this) {
            loginDialog = null
        }
        EventBus.getDefault().unregister(this)
    }

}
