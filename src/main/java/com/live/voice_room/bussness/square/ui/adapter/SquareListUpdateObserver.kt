/*
 * Reacts to a finished list-changing request whose kind is set by updateType: type 5 shows a
 * report-success toast, type 6 removes the given Square from the adapter, and every success ends
 * with a full refresh.
 */
package com.live.voice_room.bussness.square.ui.adapter

import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.live.voice_room.R
import com.live.voice_room.bussness.square.data.bean.Square
import com.live.voice_room.bussness.square.data.bean.SquareList

class SquareListUpdateObserver internal constructor(private val updateType: Int, private val adapter: SquareNewAdapter,
                                                    private val square: Square) : HttpObserver<SquareList>() {
    override fun onError(e: HttpErrorException) {
        // Error code 1 ends silently; every other code shows its message.
        if (e.code == 1) {
            return
        }
        ToastUtil.showMsg(e.message)
    }

    override fun onSuccess(squareList: SquareList?) {
        // Exceptions from these UI steps are printed rather than rethrown.
        try {
            if (updateType == 5) {
                ToastUtil.showMsg(adapter.context.getString(R.string.square_report_success))
            }
            if (updateType == 6) {
                //删除动态
                adapter.remove(square)
            }
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
