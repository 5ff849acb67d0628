/*
 * A dialog fragment that takes a room password. showDialog sets showCancel and the callback before
 * show, and returns the instance. onViewCreated turns confirm on only for input of 4 to 6
 * characters and opens the keyboard. Confirm stores the password and calls back but leaves the
 * dialog open, so the holder of the instance can call startShakeAnim on a wrong password or
 * dismiss it.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.privador.library.ui.base.BaseDialogFragment
import com.privador.library.util.common.CommonUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.bussness.live.manager.LiveRoomManager

/**
 * Asks for the password of a locked room. The entered password is kept in LiveRoomManager and
 * handed to the callback; cancelling hands over an empty password.
 */
class PsdRoomDialog : BaseDialogFragment() {

    /**
     * Must be set before show, because onViewCreated reads it once to hide or show the cancel
     * button.
     */
    private var showCancel = true
    private var callback: ((String) -> Unit)? = null

    override fun getImplLayoutId(): Int = R.layout.dialog_psd_room

    override fun setDialogLayout() {
        dialog?.window?.setLayout(ViewUtil.dip2px(300f), android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun isBgTransparent(): Boolean = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back presses and outside taps do not close the dialog; only the buttons act.
        isCancelable = false
        val passwordEt = view.findViewById<EditText>(R.id.passwordEt)
        val determineBtn = view.findViewById<TextView>(R.id.determineBtn)
        val cancelBtn = view.findViewById<TextView>(R.id.cancelBtn)
        view.findViewById<TextView>(R.id.titleTv).text = getString(R.string.room_already_password)
        cancelBtn.visibility = if (showCancel) View.VISIBLE else View.GONE
        // Confirm starts disabled; for example, "123" and "1234567" keep it disabled, while "1234"
        // enables it.
        determineBtn.isEnabled = false
        passwordEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Room passwords are 4 to 6 characters.
                determineBtn.isEnabled = (s?.length ?: 0) in 4..6
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        determineBtn.setClickNotDoubleListener {
            // Four spaces pass the length check but trim to empty, and the empty check then
            // ignores the tap.
            val password = passwordEt.text.toString().trim()
            if (password.isEmpty()) return@setClickNotDoubleListener
            CommonUtil.hiddenSoftInput(requireContext(), passwordEt)
            // The password is stored before the callback so code run by the callback can read it.
            LiveRoomManager.instance.password = password
            callback?.invoke(password)
        }
        cancelBtn.setClickNotDoubleListener {
            CommonUtil.hiddenSoftInput(requireContext(), passwordEt)
            // Cancel dismisses first and passes an empty string; the stored password is left as it
            // was.
            dismissAllowingStateLoss()
            callback?.invoke("")
        }
        // The keyboard opens as soon as the view is ready.
        CommonUtil.openSoftInput(requireContext(), passwordEt)
    }

    /**
     * The password was wrong: shake the input and clear it.
     */
    fun startShakeAnim() {
        // Nothing happens once the view is gone.
        val root = view ?: return
        val passwordEt = root.findViewById<EditText>(R.id.passwordEt)
        // Clearing the text also disables confirm again through the text watcher.
        passwordEt.setText("")
        val offset = ViewUtil.dip2px(8f).toFloat()
        // The whole root swings 8dp right and left twice, then 4dp each way, and comes back to 0
        // over 500 ms.
        ObjectAnimator.ofFloat(root, "translationX", 0f, offset, -offset, offset, -offset, offset / 2, -offset / 2, 0f)
            .setDuration(500)
            .start()
    }

    companion object {
        /**
         * showCancel false leaves only the confirm button (the room cannot be entered otherwise).
         */
        fun showDialog(context: Context?, showCancel: Boolean = true, callback: (String) -> Unit): PsdRoomDialog? {
            // With no context, no dialog is shown, null is returned and the callback never runs.
            if (context == null) return null
            val dialog = PsdRoomDialog()
            dialog.showCancel = showCancel
            dialog.callback = callback
            dialog.show(context, PsdRoomDialog::class.java.simpleName)
            return dialog
        }
    }
}
