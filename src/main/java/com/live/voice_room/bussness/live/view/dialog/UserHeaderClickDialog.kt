/*
 * Shows a bottom sheet of actions a user can take on another user whose avatar was tapped in a
 * live room. A companion show method sets the target user id, the listener and the item list
 * before the popup is shown. onCreate then builds one centered text row per item, and tapping a
 * row sends its numeric id through onPositionClick to a helper or API call and dismisses the
 * sheet. Which rows appear depends on whether the current user is the room's anchor and on whether
 * the video or the voice variant is requested. Results are reported with toasts, and a successful
 * admin add also notifies the OnActionListener.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.privador.library.ui.dialog.tips.TipsDialog
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.util.AdminHelper
import com.live.voice_room.bussness.live.util.DialogHelper
import com.live.voice_room.bussness.live.util.LiveBlackHelper
import com.live.voice_room.bussness.live.util.LiveVideoLianMaiHelper
import com.live.voice_room.bussness.live.util.LiveVoiceLianMaiHelper
import com.live.voice_room.bussness.live.util.listener.ApiCallBack
import com.live.voice_room.util.UserUtil
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView

class UserHeaderClickDialog(context: Context) : BottomPopupView(context), View.OnClickListener {
    /**
     * Id of the user being acted on, set by the companion show methods before the popup is shown;
     * it stays 0 if the dialog is built any other way.
     */
    private var userId = 0L
    /**
     * Must be assigned before onCreate runs, otherwise reading it in the row loop throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var itemList: List<Item>
    private var onActionListener:OnActionListener?=null
    /**
     * Video-room menu: the anchor gets five rows including id 3 (set control), everyone else gets
     * four. List order is display order, so id 5 appears above id 4, and id 4 is the only row
     * drawn in the feature color.
     */
    private fun getClickImgHandler(): MutableList<Item> {
        return if (LiveRoomManager.getInstance().isAnchor) {
            //主播点击的dialog
            mutableListOf(
                Item(1, context.getString(R.string.see_person_data),
                    ContextCompat.getColor(context, R.color.color_text_black)),
                Item(2, context.getString(R.string.hold_up_linker),
                    ContextCompat.getColor(context, R.color.color_text_black)),
                Item(3, context.getString(R.string.set_control),
                    ContextCompat.getColor(context, R.color.color_text_black)),
                Item(5, context.getString(R.string.str_shut_up),
                    ContextCompat.getColor(context, R.color.color_text_black)),
                Item(4, context.getString(R.string.please_leave),
                    ContextCompat.getColor(context, R.color.color_feature_2))
            )
        } else {
            //观众点击的dialog
            mutableListOf(
                Item(1, context.getString(R.string.see_person_data),
                    ContextCompat.getColor(context, R.color.color_text_black)),
                Item(2, context.getString(R.string.hold_up_linker),
                    ContextCompat.getColor(context, R.color.color_text_black)),
                Item(5, context.getString(R.string.str_shut_up),
                    ContextCompat.getColor(context, R.color.color_text_black)),
                Item(4, context.getString(R.string.please_leave),
                    ContextCompat.getColor(context, R.color.color_feature_2))
            )
        }
    }
    /**
     * Voice-room menu: it replaces id 2 with id 6. The anchor sees id 6 fourth, after shut up,
     * while other users see it second.
     */
    private fun getVoiceClickImgHandler(): MutableList<Item> {
        return if (LiveRoomManager.getInstance().isAnchor) {
            //主播点击的dialog
            mutableListOf(
                Item(1, context.getString(R.string.see_person_data),
                    ContextCompat.getColor(context, R.color.color_text_black)),
                Item(3, context.getString(R.string.set_control),
                    ContextCompat.getColor(context, R.color.color_text_black)),
                Item(5, context.getString(R.string.str_shut_up),
                    ContextCompat.getColor(context, R.color.color_text_black)),
                Item(6, context.getString(R.string.hold_connect_linker),
                    ContextCompat.getColor(context, R.color.color_text_black)),
                Item(4, context.getString(R.string.please_leave),
                    ContextCompat.getColor(context, R.color.color_feature_2))
            )
        } else {
            //观众点击的dialog
            mutableListOf(
                Item(1, context.getString(R.string.see_person_data),
                    ContextCompat.getColor(context, R.color.color_text_black)),
                Item(6, context.getString(R.string.hold_connect_linker),
                    ContextCompat.getColor(context, R.color.color_text_black)),
                Item(5, context.getString(R.string.str_shut_up),
                    ContextCompat.getColor(context, R.color.color_text_black)),
                Item(4, context.getString(R.string.please_leave),
                    ContextCompat.getColor(context, R.color.color_feature_2))
            )
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.common_dialog_list
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<HTextView>(R.id.cancelTv).setOnClickListener(this)
        // One params instance is reused for every row, each filling the width at a height of 70dp.
        var params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            ViewUtil.dip2px(70f)
        )
        params.gravity = Gravity.CENTER
        for (item in itemList) {
            val tv = TextView(context)
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            tv.text = item.value
            tv.gravity = Gravity.CENTER
            tv.setTextColor(item.color)
            // The sheet is dismissed right after the action starts, so the action's network
            // callbacks and follow-up dialogs run after the popup has closed.
            tv.setOnClickListener {
                onPositionClick(item.id)
                dismiss()
            }
            findViewById<LinearLayout>(R.id.linearLayout).addView(tv, params)
        }
    }

    override fun onClick(v: View) {
        if (v.id == com.chunfeng.live.cavs.R.id.cancelTv) {
            dismiss()
        }
    }

    /**
     * Maps a row id to its action. Ids outside 1 to 6 fall through the when and do nothing.
     */
    private fun onPositionClick(id: Int) {
        when (id) {
            1 -> UserInfoNewDialog.showDialog(context, userId, false)
            2 -> applyShangMai(1)
            3 -> adminAdd()
            4 -> blackAdd()
            5 -> shutUpAdd()
            6 -> holdConnectLinker()
        }
    }

    private fun holdConnectLinker() {
        // The room id and user id are passed as strings; both outcomes only show a toast.
        LiveVoiceLianMaiHelper.voiceAutoLinkerAnchor(LiveRoomManager.getInstance().roomId.toString(), userId.toString(),object :ApiCallBack{
            override fun onSuccess(data: Any?) {
                ToastUtil.showMsg(context.getString(R.string.linker_success))
            }

            override fun onError(errCode: Int, errMsg: String?) {
                ToastUtil.showMsg(errMsg)
            }
        })
    }

    /**
     * The first call comes from row 2 with type 1. Only error code 4 gets a response: the
     * not-verified dialog, where choice 1 calls this method again with type 2.
     */
    private fun applyShangMai(type: Int) {
        LiveVideoLianMaiHelper.applyShangMai(type, 2, userId, object : ApiCallBack {
            override fun onSuccess(data: Any?) {
                ToastUtil.showMsg(context.getString(R.string.linker_success))
            }

            override fun onError(errCode: Int, errMsg: String?) {
                when (errCode) {
                    // not verified: offer to retry with type 2
                    4 -> {
                        // Casting context to AppCompatActivity requires the dialog to have been
                        // shown with an activity context; any other context throws
                        // ClassCastException here.
                        DialogHelper.applyNotVerifiedDialog((context as AppCompatActivity).supportFragmentManager) {
                            when (it) {
                                1 -> {
                                    applyShangMai(2)
                                }
                                else -> {

                                }
                            }
                        }
                    }
                }
            }
        })

    }

    private fun blackAdd() {

        // Asks for confirmation first. The button click value is compared with 1, which is the
        // position of the ok button when the buttons are counted from zero in the order they were
        // added, so cancel does nothing.
        TipsDialog.Builder().setTips(context.getString(R.string.please_user_leave))
            .addBtn(context.getString(R.string.cancel))
            .addBtn(context.getString(R.string.ok))
            .create((context as AppCompatActivity).supportFragmentManager)
            .setOnBtnClickListener {
                if (it == 1) {
                    LiveBlackHelper.addBlackList(userId,object :ApiCallBack{
                        override fun onSuccess(data: Any?) {
                            ToastUtil.showMsg(context.getString(R.string.already_add_black_list))
                            dismiss()
                        }
                        override fun onError(errCode: Int, errMsg: String?) {
                            ToastUtil.showMsg(errMsg)
                        }
                    })
                }
            }
    }

    private fun adminAdd() {
        // On success it shows a toast, calls onAddControlSuccess on the listener if one was given,
        // and dismisses the sheet.
        AdminHelper.addAdmin(userId,object :ApiCallBack{
            override fun onSuccess(data: Any?) {
                ToastUtil.showMsg(context.getString(R.string.already_add_control_list))
                if (onActionListener != null) {
                    onActionListener?.onAddControlSuccess()
                }
                dismiss()
            }

            override fun onError(errCode: Int, errMsg: String?) {

            }

        })
    }

    private fun shutUpAdd() {
        // The room id used here comes from infoRoomId, unlike holdConnectLinker, which uses
        // roomId. Because of the safe calls, no request is subscribed if shutUpAdd returns null.
        // The subscription is bound to a lifecycle through RxUtil.bindLifecycle.
        LiveApi.getInstance().shutUpAdd(LiveRoomManager.getInstance().infoRoomId, userId)?.`as`(RxUtil.bindLifecycle<Any>())
            ?.subscribe(object : HttpObserver<Any>(HttpObserver.Builder()) {

                override fun onError(e: HttpErrorException?) {

                }

                override fun onSuccess(t: Any?) {
                    ToastUtil.showMsg(R.string.str_shut_up_suc)
                }
            })

    }

    /**
     * id selects the action in onPositionClick, value is the row label and color is a resolved
     * color int, not a resource id.
     */
    data class Item(var id: Int, var value: String, var color: Int)
    /**
     * Its only callback is fired after an admin add succeeds, so callers can refresh their admin
     * state.
     */
    interface OnActionListener{
        fun onAddControlSuccess()
    }
    companion object {
        /**
         * Returns without showing anything when the tapped user is the current user. Otherwise it
         * opens the video menu, which can be closed by touching outside the sheet.
         */
        fun showDialog(context: Context,userId: Long,onActionListener: OnActionListener?) {
            if(userId== UserUtil.getUserId()){
                return
            }
            val dialog = UserHeaderClickDialog(context)
            dialog.onActionListener  = onActionListener
            dialog.userId = userId
            // This assignment has to happen before show so that onCreate finds the list.
            dialog.itemList = dialog.getClickImgHandler()
            XPopup.Builder(context).dismissOnTouchOutside(true).asCustom(dialog).show()
        }
        /**
         * Works the same way as showDialog but uses the voice-room menu built by
         * getVoiceClickImgHandler.
         */
        fun showVoiceDialog(context: Context,userId: Long,onActionListener: OnActionListener?) {
            if(userId== UserUtil.getUserId()){
                return
            }
            val dialog = UserHeaderClickDialog(context)
            dialog.onActionListener  = onActionListener
            dialog.userId = userId
            dialog.itemList = dialog.getVoiceClickImgHandler()
            XPopup.Builder(context).dismissOnTouchOutside(true).asCustom(dialog).show()
        }
    }
}
