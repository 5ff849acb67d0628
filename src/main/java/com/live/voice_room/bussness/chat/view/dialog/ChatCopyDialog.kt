/*
 * Shows a centered popup that lets the user copy a chat text to the clipboard or cancel. start
 * creates the popup, stores the text on it and shows it. Each button dismisses the popup, and copy
 * then uses the stored text.
 */
package com.live.voice_room.bussness.chat.view.dialog

import android.content.Context
import android.widget.TextView

import com.privador.library.util.common.CommonUtil
import com.privador.library.util.common.ToastUtil
import com.live.voice_room.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView

class ChatCopyDialog(context: Context) : CenterPopupView(context) {
    /**
     * Stays empty unless start sets it, and then copy only dismisses.
     */
    private var text: String = ""
    override fun getImplLayoutId(): Int {
        return R.layout.chat_dialog_copy
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.copyTv).setOnClickListener {
            dismiss()
            // Skips the clipboard write and the toast for empty text.
            if (text.isNotEmpty()) {
                CommonUtil.copyText(context, text)
                ToastUtil.showMsg(context.getString(R.string.copied))
            }
        }
        findViewById<TextView>(R.id.cancelTv).setOnClickListener {
            dismiss()
        }
    }

    companion object {
        fun start(context: Context, text: String) {
            val window = ChatCopyDialog(context)
            // Must be set before the popup is shown so a copy click sees the real text.
            window.text = text
            XPopup.Builder(context)
                .hasShadowBg(true)
                .asCustom(window).show()
        }
    }

}
