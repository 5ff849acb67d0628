/*
 * Bottom popup with two switches for a voice room's automatic linking settings: one for
 * lianmaiAutoUser and one for lianmaiAutoAnchor. onCreate() calls getSetting(), which fetches the
 * current values as a JSON string and passes them to initView(). initView() sets both switches and
 * only then attaches their listeners. Each switch a user presses sends only its own field to
 * voiceAutoUpdateStatus, and a failed update flips that switch back. Until the fetch succeeds, the
 * switches keep their layout defaults and have no listeners.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.content.Context
import android.widget.ImageView
import android.widget.Switch
import com.alibaba.fastjson.JSONObject
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView

/**
 * 语音房自动连麦设置
 */
class LiveVoiceAutoLinkerUpdateDialog(context: Context) : BottomPopupView(context) {

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_live_voice_edit_auto_linker
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.cancelView).setOnClickListener {
            dismiss()
        }

        getSetting()
    }

    /**
     * 初始化界面
     */
    private fun initView(isUserAuto: Boolean?, isHoldUserAuto: Boolean?) {
        // Switches are set before listeners are attached, so loading the server values does not
        // send an update.
        findViewById<Switch>(R.id.userAutoSwitch).isChecked = isUserAuto ?: false
        findViewById<Switch>(R.id.userPassiveAutoSwitch).isChecked = isHoldUserAuto ?: false

        findViewById<Switch>(R.id.userAutoSwitch).setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                updateSetting(lianmaiAutoUser = if (isChecked) 1 else 0)
            }
        }

        findViewById<Switch>(R.id.userPassiveAutoSwitch).setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                // The switch named userPassiveAutoSwitch drives lianmaiAutoAnchor, not
                // lianmaiAutoUser.
                updateSetting(lianmaiAutoAnchor = if (isChecked) 1 else 0)
            }
        }
    }

    /**
     * 获取设置
     */
    private fun getSetting() {
        LiveApi.instance.voiceAutoStatus(LiveRoomManager.instance.roomId.toString())
            ?.`as`(RxUtil.bindLifecycle())
            ?.subscribe(object : HttpObserver<String>() {
                override fun onError(bean: HttpErrorException?) {
                    ToastUtil.showMsg(bean?.message)
                }

                override fun onSuccess(bean: String?) {
                    val jsonObject = JSONObject.parseObject(bean)

                    // getIntValue returns 0 for a missing key, so an absent field shows as off;
                    // only the value 1 turns a switch on.
                    initView(jsonObject.getIntValue("lianmaiAutoUser") == 1,
                        jsonObject.getIntValue("lianmaiAutoAnchor") == 1)
                }
            })
    }

    /**
     * 更新设置
     */
    private fun updateSetting(lianmaiAutoAnchor: Int? = null, lianmaiAutoUser: Int? = null) {
        // Each call passes exactly one non-null field, and only that field is sent for change.
        LiveApi.instance.voiceAutoUpdateStatus(
            LiveRoomManager.instance.roomId.toString(),
            lianmaiAutoAnchor = lianmaiAutoAnchor,
            lianmaiAutoUser = lianmaiAutoUser
        )
            ?.`as`(RxUtil.bindLifecycle())
            ?.subscribe(object : HttpObserver<Any?>(HttpObserver.Builder()) {
                override fun onError(bean: HttpErrorException?) {
                    // The revert sets the switch to the opposite of the value sent; for example,
                    // if sending 1 fails, isChecked becomes false. The else-if works because only
                    // one field is ever non-null.
                    if (lianmaiAutoAnchor != null) {
                        findViewById<Switch>(R.id.userPassiveAutoSwitch).isChecked =
                            lianmaiAutoAnchor == 0
                    } else if (lianmaiAutoUser != null) {
                        findViewById<Switch>(R.id.userAutoSwitch).isChecked =
                            lianmaiAutoUser == 0
                    }
                }

                // On success the switch already shows the new value, so there is nothing to
                // update.
                override fun onSuccess(bean: Any?) {

                }
            })
    }

    companion object {
        /**
         * 展示这个dialog
         */
        fun showDialog(context: Context) {
            LiveVoiceAutoLinkerUpdateDialog(context).apply {
                XPopup.Builder(context)
                    .hasShadowBg(false)
                    .asCustom(this)
                    .show()
            }
        }
    }
}
