/*
 * Shows a centered password popup in one of three modes; the mode is set by the companion show
 * before the popup is created, and onCreate then reads it to pick the title, the tip and whether
 * there is a cancel button. A text watcher restyles the field as it fills and enables confirm only
 * for 4 to 6 characters. Confirm and cancel both dismiss the popup and report to mListener with
 * the mode, and cancel passes an empty password.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.privador.library.util.common.CommonUtil
import com.privador.library.widget.shape.widget.HButton
import com.privador.library.widget.shape.widget.HEditText
import com.live.voice_room.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView

class RoomPasswordDialog(context: Context) : CenterPopupView(context) {

    object Type {
        const val setPasswordType = 0       //设置密码输入
        const val unlockPasswordType = 1    //解锁密码输入
        const val unlockPasswordTryType = 2 //解锁密码失败输入
    }

    /**
     * Read only in onCreate, so it must be set before the popup is created, which show does; it
     * starts as the set-password mode.
     */
    private var currDialogType = Type.setPasswordType
    /**
     * Must be assigned before either button is tapped, or the lateinit access throws; show assigns
     * it.
     */
    lateinit var mListener: OnActionListener

    interface OnActionListener {
        /**
         * Called after dismiss is requested; an empty password means the cancel button was used.
         */
        fun passwordComplete(password:String, currDialogType:Int)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_live_room_password
    }

    override fun onCreate() {
        super.onCreate()
        // Any mode not matched below, including unlockPasswordType, takes the else branch.
        when(currDialogType){
            Type.setPasswordType -> {
                findViewById<TextView>(R.id.titleTv).text = context.getString(R.string.set_room_password)
                findViewById<TextView>(R.id.tipTv).visibility = View.VISIBLE
                findViewById<HButton>(R.id.cancelBtn).visibility = View.GONE
            }
            // Only this mode shows the cancel button, and show also blocks outside taps, drag and
            // back press for it, so the user leaves through a button.
            Type.unlockPasswordTryType->{
                findViewById<TextView>(R.id.titleTv).text = context.getString(R.string.this_room_already_password)
                findViewById<TextView>(R.id.tipTv).visibility = View.GONE
                findViewById<HButton>(R.id.cancelBtn).visibility = View.VISIBLE
            }
            else -> {//解锁密码输入
                findViewById<TextView>(R.id.titleTv).text = context.getString(R.string.room_already_password)
                findViewById<TextView>(R.id.tipTv).visibility = View.GONE
                findViewById<HButton>(R.id.cancelBtn).visibility = View.GONE
            }
        }
        findViewById<HEditText>(R.id.passwordEt).addTextChangedListener(object  :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Empty text restores the hint style and disables confirm; otherwise confirm is on
            // only for lengths 4 to 6, so 3 characters leave it off and 4 turn it on.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty()){
                    setEditTextStyle()
                    findViewById<HButton>(R.id.determineBtn).isEnabled =  s.length in 4..6
                }else{
                    setEditHintStyle()
                    findViewById<HButton>(R.id.determineBtn).isEnabled = false
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        findViewById<HButton>(R.id.determineBtn).setOnClickListener {
            // The cast requires the popup's context to be an Activity and throws otherwise.
            CommonUtil.hiddenSoftInput(context as Activity)
            // Dismiss is requested first, and then the listener gets the typed text and the mode.
            dismiss()
            mListener.passwordComplete(findViewById<HEditText>(R.id.passwordEt).text.toString(),currDialogType)
        }

        findViewById<HButton>(R.id.cancelBtn).setOnClickListener {
            dismiss()
            // Cancel reports an empty string, which a confirm can't produce because confirm is
            // enabled only from 4 characters.
            mListener.passwordComplete("",currDialogType)
        }
    }

    private fun setEditHintStyle(){
        // Empty field: no letter spacing, 16sp text and a 20-character limit.
        findViewById<HEditText>(R.id.passwordEt).letterSpacing = 0f
        findViewById<HEditText>(R.id.passwordEt).setTextSize(TypedValue.COMPLEX_UNIT_SP,16f)
        findViewById<HEditText>(R.id.passwordEt).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(20))
    }

    private fun setEditTextStyle(){
        // Once there is text: spaced 20sp characters and a 6-character limit on further input.
        findViewById<HEditText>(R.id.passwordEt).letterSpacing = 0.4f
        findViewById<HEditText>(R.id.passwordEt).setTextSize(TypedValue.COMPLEX_UNIT_SP,20f)
        findViewById<HEditText>(R.id.passwordEt).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(6))
    }

    companion object {

        fun show(context: Context, dialogType: Int, mListener: OnActionListener) {
            val dialog = RoomPasswordDialog(context)
            dialog.currDialogType = dialogType
            dialog.mListener = mListener
            // Other modes use the XPopup defaults, while the retry mode can't be closed by an
            // outside tap, a drag or back press.
            if (dialog.currDialogType != Type.unlockPasswordTryType){
                XPopup.Builder(context)
                    .asCustom(dialog)
                    .show()
            }else{
                XPopup.Builder(context)
                    .dismissOnTouchOutside(false)
                    .enableDrag(false)
                    .dismissOnBackPressed(false)
                    .asCustom(dialog)
                    .show()
            }
        }

    }
}
