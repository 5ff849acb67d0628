/*
 * Applies a finished like request to a Text item: success flips its liked flag and count, then
 * redraws the whole list.
 */
package com.live.voice_room.bussness.square.ui.adapter

import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.live.voice_room.bussness.square.data.bean.Text

class SquareLikeObserver internal constructor(private val text: Text, private val adapter: SquareNewAdapter) : HttpObserver<Any>() {
    override fun onError(e: HttpErrorException) {
        if (e.code == 1) {
            return
        }
        ToastUtil.showMsg(e.message)
    }

    override fun onSuccess(result: Any) {
        // Any value other than "1" counts as unliked, so "1" with goodNum 5 becomes "0" with 4.
        if (text.goodstatus == "1") {
            text.goodstatus = "0"
            text.goodNum = text.goodNum - 1
        } else {
            text.goodstatus = "1"
            text.goodNum = text.goodNum + 1
        }
        adapter.notifyDataSetChanged()
    }

}
