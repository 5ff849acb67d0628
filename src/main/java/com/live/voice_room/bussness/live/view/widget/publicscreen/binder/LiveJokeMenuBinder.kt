/*
 * Shows a prank-menu message in the public screen. It is either a room-wide menu notice (userId 0)
 * or one tied to a user with avatar and name. Up to three prank entries follow, plus a button that
 * opens JokeMainDialog for the first entry's user.
 */
package com.live.voice_room.bussness.live.view.widget.publicscreen.binder

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.util.glide.ImageUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.bussness.live.features.joke.JokeMainDialog
import com.live.voice_room.bussness.live.features.joke.data.bean.JokeRoomBean
import com.live.voice_room.bussness.live.view.widget.publicscreen.LiveBaseBinder
import com.live.voice_room.common.widget.FlowView

class LiveJokeMenuBinder: LiveBaseBinder<JokeRoomBean>(){

    override fun getLayoutId() = R.layout.item_joke_menu_msg

    override fun convert(holder: BaseViewHolder, data: JokeRoomBean) {
        // userId 0 marks the room-wide variant. setGone then hides the avatar and name, and shows
        // them again for other users when the row is reused.
        val isAllMenu = data.userId == 0L
        holder.setGone(com.chunfeng.live.cavs.R.id.iv_avatar,isAllMenu)
        holder.setGone(com.chunfeng.live.cavs.R.id.tv_name,isAllMenu)
        holder.setText(R.id.tv_joke_text,context.getString(if(isAllMenu) R.string.str_joke_all_menu_msg else R.string.str_joke_menu_msg))
        if(!isAllMenu){
            holder.setText(com.chunfeng.live.cavs.R.id.tv_name,data.nickname)
            ImageUtil.loadCircleImg(context, holder.getView<ImageView>(com.chunfeng.live.cavs.R.id.iv_avatar),data.headimgUrl)
        }
        // The FlowView is emptied first because the row is reused; otherwise entries from an
        // earlier message would stay alongside the new ones.
        val mFlowView = holder.getView<FlowView>(R.id.flowView)
        mFlowView.removeAllViews()
        val prankList = data.prankList
        if(prankList?.isNotEmpty() == true){
            // Only the first three entries are shown: a list of five yields subList(0, 3), and a
            // list of two is shown whole.
            var mSize = prankList.size
            if(mSize>3){mSize = 3}
            prankList.subList(0,mSize).forEach {jokeItem->
                val mChildView = LayoutInflater.from(context).inflate(R.layout.item_joke_msg_gift,mFlowView,false)
                val tvJokeName = mChildView.findViewById<AppCompatTextView>(R.id.tv_joke_gift_name)
                val ivJokeGift = mChildView.findViewById<AppCompatImageView>(R.id.iv_joke_gift)
                val tvJokeNum = mChildView.findViewById<AppCompatTextView>(R.id.tv_joke_gift_num)
                tvJokeName.text = jokeItem.themeContent
                tvJokeNum.text = "x${jokeItem.giftQuantity}"
                ImageUtil.loadImg(context,ivJokeGift,jokeItem.iconUrl)
                mFlowView.addView(mChildView)

            }
        }
        // The listener reads data.prankList at click time and does nothing when it is null or
        // empty; otherwise it selects the userId of the first entry.
        holder.getView<View>(R.id.iv_joke_ta).setClickNotDoubleListener {
            data.prankList?.let {
                if(it.isNotEmpty()){
                    JokeMainDialog.showDialog(context, selectUserId = data.prankList?.get(0)!!.userId)
                }
            }
        }
    }
}
