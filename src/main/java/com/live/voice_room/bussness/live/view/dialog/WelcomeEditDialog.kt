/*
 * Shows a bottom-anchored dialog for editing a live room's welcome words and switching the welcome
 * on or off. It reads its starting values from LiveRoomManager's roomInfo and writes them back
 * only after the matching LiveApi request succeeds. The switch decides whether the editing
 * controls are visible. A help panel opens from the title and closes from the back icon or from a
 * tap outside its content. Saving and toggling each send their own request.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.privador.library.ui.base.BaseDialogFragment
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.TextWatcherNew
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import kotlinx.android.synthetic.main.dialog_welcome_edit.*

class WelcomeEditDialog : BaseDialogFragment() {

    companion object {
        fun showDialog(context: Context?) {
            context ?: return
            WelcomeEditDialog().show(context, WelcomeEditDialog::class.simpleName)
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_welcome_edit
    }

    override fun setDialogLayout() {
        // Full screen width, with the height wrapping the content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.attributes?.windowAnimations = R.style.Animation_Bottom_Rising
        initListener()

        // A welcomeStatus of 1 means the welcome is on. A null roomInfo or status counts as 0, so
        // the welcome is treated as off.
        val isOpenWelcome = (LiveRoomManager.getInstance().roomInfo?.welcomeStatus ?: 0) == 1
        // Setting isChecked fires the checked-change listener only when the state actually
        // changes, so the call below is still needed when the switch stays unchecked.
        welcomeSwitch.isChecked = isOpenWelcome
        showEditView(isOpenWelcome)
        // The text watcher is already registered by initListener, so the counter updates from this
        // text. The length filter is only set on the next line, so the initial text is not
        // filtered.
        edit_welcome.setText(LiveRoomManager.getInstance().roomInfo?.welcomeWords ?: "")

        // This 40-character limit matches the "n/40" counter shown in tv_edit_num.
        edit_welcome.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(40))
        // Consume clicks on the content so they don't reach helpLayout and close it
        helpContentLayout.setOnClickListener { }

        // Tapping the area outside helpContentLayout closes the help panel.
        helpLayout.setOnClickListener {
            if (helpLayout.visibility == View.VISIBLE) {
                showDescView(false)
            }
        }
    }

    private fun initListener() {
        tv_title.setClickNotDoubleListener {
            showDescView(true)
        }
        tv_cancel.setClickNotDoubleListener {
            dismissAllowingStateLoss()
        }
        tv_save.setClickNotDoubleListener {
            // The text is trimmed first, so input made only of spaces is rejected as empty.
            val editStr = edit_welcome.text.toString().trim()
            if (editStr.isEmpty()) {
                ToastUtil.showMsgCenterBgWhite(R.string.str_edit_welcome_empty_toast)
                return@setClickNotDoubleListener
            }
            // The subscription is bound to the lifecycle. Automatic error display is turned off,
            // so onError shows the message itself.
            LiveApi.instance.modifyWelcomeWords(LiveRoomManager.getInstance().getInfoRoomId(), editStr)?.`as`(RxUtil.bindLifecycle())
                ?.subscribe(object :
                    HttpObserver<Any?>(HttpObserver.Builder().setShowError(false)) {
                    override fun onError(e: HttpErrorException?) {
                        ToastUtil.showMsgCenterBgWhite(e?.message)
                    }

                    override fun onSuccess(t: Any?) {
                        ToastUtil.showMsgCenterBgWhite(R.string.str_save_suc)
                        // Only the local welcomeWords is updated; welcomeStatus is left unchanged.
                        LiveRoomManager.getInstance().roomInfo?.welcomeWords = editStr
                        dismissAllowingStateLoss()
                    }

                })
        }
        edit_welcome.addTextChangedListener(object : TextWatcherNew() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val mLength = s?.length ?: 0
                tv_edit_num.text = "${mLength}/40"
            }

        })
        welcomeSwitch.setClickNotDoubleListener {
            // The switch's current checked state is sent as the status: checked gives 1, unchecked
            // gives 0.
            val mStatus = if (welcomeSwitch.isChecked) {
                1
            } else {
                0
            }
            LiveApi.instance.modifyWelcomeStatus(LiveRoomManager.getInstance().getInfoRoomId(), mStatus)?.`as`(RxUtil.bindLifecycle())
                ?.subscribe(object : HttpObserver<Any?>() {
                    override fun onError(e: HttpErrorException?) {
                        // Flipping the switch back on failure also fires the checked-change
                        // listener, so the editing controls return to their previous visibility.
                        welcomeSwitch.isChecked = !welcomeSwitch.isChecked
                        ToastUtil.showMsgCenterBgWhite(e?.message)
                    }

                    override fun onSuccess(t: Any?) {
                        LiveRoomManager.getInstance().roomInfo?.welcomeStatus = mStatus
                    }

                })
        }

        // The editing controls follow the switch at once, without waiting for the server's reply.
        welcomeSwitch.setOnCheckedChangeListener { _, isChecked ->
            showEditView(isChecked)
        }

        iv_back.setClickNotDoubleListener {
            showDescView(false)
        }
    }

    // INVISIBLE keeps the views' space, so the dialog height does not change when the welcome is
    // turned off.
    private fun showEditView(isShow: Boolean) {
        edit_welcome.visibility = if (isShow) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
        tv_edit_num.visibility = if (isShow) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
        tv_cancel.visibility = if (isShow) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
        tv_save.visibility = if (isShow) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }

    }

    // GONE removes the help panel from the layout entirely, unlike the editing controls.
    private fun showDescView(isShow: Boolean) {
        helpLayout.visibility = if (isShow) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }
}
