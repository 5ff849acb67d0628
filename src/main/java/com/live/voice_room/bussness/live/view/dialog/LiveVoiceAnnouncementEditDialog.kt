/*
 * Bottom popup for editing the room announcement and saving it to the server. onCreate() wires the
 * buttons and a text watcher, then fills the input from LiveRoomManager's roomInfo. The watcher
 * keeps the "n/250" counter and the save icon's opacity up to date. Saving trims the input,
 * rejects an empty result with a toast, and calls roomUpdateAnnouncement. On success it writes the
 * new text into the local roomInfo and closes the popup. On error it shows the server message and
 * stays open.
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

/**
 * 编辑直播间公告
 */
class LiveVoiceAnnouncementEditDialog(context: Context) : BottomPopupView(context) {

    /**
     * Used only in the counter text; nothing here stops input longer than this.
     */
    private val maxInputNum = 250

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_live_voice_edit_announcement
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.cancelView).setOnClickListener {
            dismiss()
        }

        findViewById<ImageView>(R.id.saveView).setOnClickListener {
            publishTitle()
        }

        // Sets the counter for the empty input, normally "0/250" with the save icon dimmed.
        setNum(findViewById<EditText>(R.id.titleEt).text.toString().length)

        // The watcher is added before the prefill below, so setText() fires onTextChanged and the
        // counter matches the loaded announcement.
        findViewById<EditText>(R.id.titleEt).addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                setNum(s?.length ?: 0)
            }
        })

        val title = LiveRoomManager.instance.roomInfo?.announcement
        if (title.isNullOrEmpty()) {
            findViewById<EditText>(R.id.titleEt).hint = context.getString(R.string.input_room_announcement)
        } else {
            val announcement = LiveRoomManager.instance.roomInfo?.announcement
            findViewById<EditText>(R.id.titleEt).setText(announcement)
            // Places the cursor after the last character of the loaded text.
            findViewById<EditText>(R.id.titleEt).setSelection(announcement?.length ?: 0)
        }
    }

    /**
     * 设置数量
     */
    private fun setNum(num: Int) {
        findViewById<TextView>(R.id.numTv).text = "${num}/${maxInputNum}"

        // The counter uses the untrimmed length, so input of only spaces still makes the save icon
        // fully opaque, but publishTitle() rejects it.
        findViewById<ImageView>(R.id.saveView).alpha = if (num > 0) 1.0F else 0.3F
    }

    /**
     * 获取输入的公告
     */
    private fun getAnnouncementText(): String {
        // Trimming means the input "  hi " is sent as "hi", while the counter shows 5.
        return findViewById<EditText>(R.id.titleEt).text.toString().trim()
    }

    /**
     * 发布标题
     */
    private fun publishTitle() {
        if (getAnnouncementText().isEmpty()) {
            // The toast reuses the input hint text.
            ToastUtil.showMsg(context.getString(R.string.input_room_announcement))
        } else {
            //请求
            saveAnnouncement()
        }
    }

    /**
     * 保存公告
     */
    private fun saveAnnouncement() {
        val announcement = getAnnouncementText()

        LiveApi.instance.roomUpdateAnnouncement(LiveRoomManager.instance.roomId.toString(),
            announcement)?.`as`(RxUtil.bindLifecycle())?.subscribe(object : HttpObserver<Any>() {
            override fun onError(bean: HttpErrorException?) {
                ToastUtil.showMsg(bean?.message)
            }

            override fun onSuccess(bean: Any?) {
                // Only the local copy is updated when roomInfo exists; the popup closes either
                // way.
                if (LiveRoomManager.instance.roomInfo != null) {
                    LiveRoomManager.instance.roomInfo?.announcement = announcement
                }

                dismiss()
            }
        })
    }

    companion object {
        /**
         * 展示这个dialog
         */
        fun showDialog(context: Context) {
            LiveVoiceAnnouncementEditDialog(context).apply {
                XPopup.Builder(context)
                    .hasShadowBg(false)
                    .autoOpenSoftInput(true)
                    .asCustom(this)
                    .show()
            }
        }
    }
}
