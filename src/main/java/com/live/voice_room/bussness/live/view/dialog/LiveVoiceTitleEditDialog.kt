/*
 * Lets the room owner edit the voice-room title in a bottom popup and submits it through LiveApi.
 * onCreate wires the cancel and save buttons and shows the current room name as the hint. A text
 * watcher keeps a character counter and the save button's opacity in step with the input. Saving
 * trims the text, rejects an empty result with a toast, sends the update, and dismisses only after
 * the request succeeds.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView

class LiveVoiceTitleEditDialog(context: Context) : BottomPopupView(context) {

    /**
     * This value is only shown as the counter's denominator, and nothing in this class limits
     * input to it.
     */
    private val maxInputNum = 10

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_live_voice_edit_title
    }

    override fun onCreate() {
        super.onCreate()

        findViewById<ImageView>(R.id.cancelView).setOnClickListener {
            dismiss()
        }

        findViewById<ImageView>(R.id.saveView).setOnClickListener {
            publishTitle()
        }

        // Starting at zero shows "0/10" and dims the save button before any typing.
        setNum(0)

        findViewById<EditText>(R.id.titleEt).hint = LiveRoomManager.getInstance().roomInfo?.roomName

        findViewById<EditText>(R.id.titleEt).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The counter uses the raw length, spaces included. For example, typing "  ab "
                // shows "5/10" and full opacity, but the saved title is "ab".
                setNum(s!!.length)
            }
        })
    }

    private fun setNum(inputNum: Int) {
        findViewById<TextView>(R.id.numTv).text = "$inputNum/$maxInputNum"
        // The lower alpha is visual only, and the save click still reaches publishTitle.
        findViewById<ImageView>(R.id.saveView).alpha = if (inputNum > 0) 1f else 0.3f
    }

    /**
     *   获取标题文本
     */
    private fun getTitleText(): String {
        return findViewById<EditText>(R.id.titleEt).text.toString().trim()
    }

    /**
     *  上传标题
     */
    private fun publishTitle() {
        // Whitespace-only input such as "   " passes the counter's opacity check but trims to
        // empty, so it is stopped here with a prompt.
        if (getTitleText().isEmpty()) {
            ToastUtil.showMsg(context.getString(R.string.input_room_title))
            return
        }
        saveTitle()
    }

    /**
     *  保存标题
     */
    private fun saveTitle() {
        // The request is tied to a lifecycle through RxUtil.bindLifecycle. Because of the safe
        // calls, nothing is subscribed if the API returns null.
        LiveApi.getInstance().roomUpdateTitle(LiveRoomManager.getInstance().roomId.toString(), getTitleText())
            ?.`as`(RxUtil.bindLifecycle())
            ?.subscribe(object :
                HttpObserver<Any?>() {
                override fun onError(e: HttpErrorException?) {
                    ToastUtil.showMsg(e?.message)
                }

                override fun onSuccess(t: Any?) {
                    // The qualified this is needed because a plain dismiss here would resolve
                    // against the observer object, not the dialog.
                    this@LiveVoiceTitleEditDialog.dismiss()
                }
            })
    }

    companion object {
        fun showDialog(context: Context) {
            val window = LiveVoiceTitleEditDialog(context)
            XPopup.Builder(context)
                    .hasShadowBg(false)
                    .autoOpenSoftInput(true)
                    .asCustom(window).show()
        }
    }


}
