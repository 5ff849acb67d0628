/*
 * Applies the server reply for the post action named by updateType to the Square and its row.
 * Types 1 and 2 raise the like or view count, type 3 finishes a diamond reward, and type 4 marks
 * the post as rewarded. Error codes 1 and 2 are silent.
 */
package com.live.voice_room.bussness.square.ui.adapter

import android.os.Handler
import android.os.Looper
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.live.voice_room.R
import com.live.voice_room.bussness.square.data.bean.Square
import com.live.voice_room.bussness.square.data.bean.SquareUpdate
import com.live.voice_room.util.UserUtil

class SquareUpdateObserver internal constructor(private val updateType: Int, private val square: Square,
                                                private val adapter: SquareNewAdapter, private val money: Int) : HttpObserver<SquareUpdate>() {
    override fun onError(e: HttpErrorException) {
        if (e.code == 1 || e.code == 2) {
            return
        }
        // Code 5 on a type 4 request for another user's post is treated as already rewarded: the
        // row is redrawn and no toast is shown.
        if (e.code == 5) {
            if (updateType == 4) {
                //如果打赏过了
                if (square.userId != UserUtil.getUserId()) {
                    square.isGived = 1
                    adapter.notifyItemChanged(adapter.data.indexOf(square))
                    return
                }
            }
        }
        ToastUtil.showMsg(e.message)
    }

    override fun onSuccess(squareUpdate: SquareUpdate?) {
        try {
            when (updateType) {
                1 -> {
                    // Counts are stored as strings, so each is parsed, raised by one and written
                    // back, e.g. "12" becomes "13".
                    square.goodNum = (square.getGoodNum().toInt() + 1).toString()
                    square.isGood = 1
                    adapter.notifyItemChanged(adapter.data.indexOf(square))
                    return
                }
                2 -> {
                    square.seeNum = (square.getSeeNum().toInt() + 1).toString()
                    adapter.notifyItemChanged(adapter.data.indexOf(square), "updateWatch")
                    return
                }
                3 -> {
                    // Nothing happens without a reply body or an open reward popup, since both are
                    // used below.
                    if (squareUpdate == null || adapter.popWindowRewards == null) {
                        return
                    }
                    ToastUtil.showMsg(adapter.context.getString(R.string.reward_success))
                    adapter.popWindowRewards!!.dismiss()
                    val selPos = adapter.data.indexOf(square)
                    //当前选中的数量控件
                    val tvNumberAnim = adapter.getViewByPosition(selPos, com.chunfeng.live.cavs.R.id.tv_diamond) as? AppCompatTextView
                    //当前选中的钻石图片控件
                    val ivAnimDiamond = adapter.getViewByPosition(selPos, R.id.iv_diamond_item) as? AppCompatImageView
                    // The old total is read before incomeNum is overwritten, so the animation can
                    // start from it.
                    val oldIncomeNum = square.getIncomeNum().toInt()
                    //是否有头像
                    if (squareUpdate.isOneGive == 1) {
                        square.givePersonNum = (square.getGivePersonNum().toInt() + 1).toString()
                        //隐藏头像显示打赏图标
                        ImageUtil.loadImg(adapter.context, ivAnimDiamond, R.mipmap.ic_diamond_sparkling_60x60)
                        //添加头像
                        val headImgS = square.headImgs
                        if (headImgS != null && headImgS.isNotEmpty()) {
                            square.headImgs = headImgS + "," + UserUtil.headImg
                        } else {
                            square.headImgs = UserUtil.headImg
                        }
                        //延迟执行隐藏头像
                        Handler(Looper.getMainLooper()).postDelayed({ adapter.notifyItemChanged(selPos, "updateReward") }, 1200)
                    }
                    // The local diamond balance drops by the amount given, e.g. 100 minus 30
                    // leaves 70.
                    UserUtil.setUserMasonryBalance(UserUtil.getDiamond().toLong() - money)
                    //更新item的数量
                    square.incomeNum = (money + oldIncomeNum).toString()
                    //开启数字增加动画
                    adapter.startNumAnim(tvNumberAnim, ivAnimDiamond, oldIncomeNum, (money + oldIncomeNum))
                    return
                }
                4 -> {
                    square.isGived = 1
                    adapter.notifyItemChanged(adapter.data.indexOf(square))
                    return
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
