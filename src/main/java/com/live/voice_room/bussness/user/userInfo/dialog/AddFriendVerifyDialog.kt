/*
 * Shows a bottom sheet where the user writes a greeting to send with a friend request. showDialog
 * sets the listener before XPopup shows the sheet, so it is ready when onCreate wires the buttons.
 * The text box starts with a random line from friendHelloList and holds at most 30 characters with
 * no line breaks. The refresh icon swaps in another random line, and Send hands the trimmed text
 * to the listener.
 */
package com.live.voice_room.bussness.user.userInfo.dialog

import android.animation.ObjectAnimator
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import com.privador.library.util.common.CommonUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.util.UserUtil
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import kotlinx.android.synthetic.main.user_dialog_add_friend_verify.view.*

/**
 *描述　：添加好友验证dialog
 */
class AddFriendVerifyDialog(context: Context) : BottomPopupView(context){

    // Set only by showDialog and read when Send is tapped.
    private lateinit var listener:OnActionListener

    //从string-array资源中读取
    private lateinit var helloList:Array<String>

    override fun getImplLayoutId(): Int {
        return R.layout.user_dialog_add_friend_verify
    }

    interface OnActionListener{
        fun getVerifyInfo(info: String)
    }

    companion object{
        const val refreshAnimTime = 300L
        fun showDialog(context: Context,listener: AddFriendVerifyDialog.OnActionListener){
            val dialog = AddFriendVerifyDialog(context)
            dialog.listener = listener
            XPopup.Builder(context).asCustom(dialog).show()
        }
    }

    override fun onCreate() {
        super.onCreate()
        // The hint shows until the refresh icon is first tapped, which clears the UserUtil flag
        // for later openings.
        tipTv.visibility = if(UserUtil.isFirstOpenAddFriendDialog) View.VISIBLE else View.GONE
        cancelTv.setOnClickListener {
            this.dismiss()
        }
        sendTv.setClickNotDoubleListener{
            listener.getVerifyInfo(addFriendDefaultEt.text.toString().trim())
            dismiss()
        }
        refreshImg.setClickNotDoubleListener(300){
            animRefreshView()
            UserUtil.isFirstOpenAddFriendDialog = false
            tipTv.visibility = View.GONE
            val randomTxt = helloList[helloList.indices.random()]
            addFriendDefaultEt.setText(randomTxt)
            addFriendDefaultEt.setSelection(randomTxt.length)
        }
        addFriendDefaultEt.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(30))
        addFriendDefaultEt.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(s?.contains("\n") == true){
                    // The cursor is the length of the text up to the end of the insert, with line
                    // breaks removed; inserting a break into "ab|cd" gives start 2, count 1 and
                    // prefix "ab\n", so the cursor lands at 2 in "abcd".
                    val cursor = s.toString().substring(0, start + count).replace("\n", "").length
                    // setText calls onTextChanged again with no break in the text, and that second
                    // pass updates numberTv.
                    addFriendDefaultEt.setText(s.toString().replace("\n",""))
                    addFriendDefaultEt.setSelection(cursor.coerceAtMost(addFriendDefaultEt.length()))
                    return
                }
                numberTv.text = "${s?.length}/30"
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        var randomTxt = ""
        // If the array can't be read or is empty (random on an empty range throws), the error is
        // caught and the box starts empty.
        try {
            helloList = context.resources.getStringArray(R.array.friendHelloList)
            randomTxt = helloList[helloList.indices.random()]
        }catch (e:Exception){
            e.printStackTrace()
        }
        addFriendDefaultEt.setText(randomTxt)
        addFriendDefaultEt.setSelection(randomTxt.length)
        CommonUtil.openSoftInput(context,addFriendDefaultEt)
    }


    /**
     * 刷新view
     */
    private fun animRefreshView(){
        //旋转
        val anim = ObjectAnimator.ofFloat(refreshImg, "rotation", 0f, 360f)
        anim.duration = refreshAnimTime
        anim.start()
    }

    override fun dismiss() {
        super.dismiss()
        // Every close path, from both Cancel and Send, goes through this override, so the keyboard
        // is always hidden on close.
        CommonUtil.hiddenSoftInput2(context,addFriendDefaultEt)
    }

}
