/*
 * Center button that shows either a plain start-live icon or, in a live room, the room user's
 * avatar with an animated overlay and a delete button. init inflates the layout once.
 * showLiveBtnUI and showLiveStreamUI then switch the same child views by id, and showLiveBtnUI
 * also hides the whole view.
 */
package com.live.voice_room.main.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.privador.library.util.glide.ImageUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.live.manager.LiveRoomManager

/**
 * 中间开播按钮控件
 */
class LiveCenterView : ConstraintLayout {

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * A null context fails here through the !! before init runs.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context!!, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        View.inflate(context, R.layout.main_widget_center_view, this)

        findViewById<ImageView>(R.id.delBtn).setOnClickListener {
            // Only a non-anchor user inside a live room can dismiss; the room is left through
            // userDestroyRoom and the view hidden.
            if (LiveRoomManager.instance.isLiveRoom && !LiveRoomManager.instance.isAnchor) {
                LiveStartHelperNew.userDestroyRoom(true)
                visibility = View.GONE
            }
        }
    }

    fun showLiveBtnUI() {
        visibility = View.GONE
        findViewById<ImageView>(R.id.centerImg).setImageResource(R.mipmap.tab_ic_kb)
        findViewById<ImageView>(R.id.animImg).visibility = View.GONE
    }

    fun showLiveStreamUI() {
        visibility = View.VISIBLE
        // The delete button is hidden for the anchor and shown to everyone else.
        findViewById<ImageView>(R.id.delBtn).visibility = if (LiveRoomManager.instance.isAnchor) {
            View.GONE
        } else {
            View.VISIBLE
        }
        ImageUtil.loadCircleImg(getContext(), findViewById<ImageView>(R.id.centerImg), LiveRoomManager.instance.roomInfo?.liveUserInfo?.headimgUrl)
        findViewById<ImageView>(R.id.animImg).visibility = View.VISIBLE
        ImageUtil.loadImg(getContext(), findViewById<ImageView>(R.id.animImg), R.mipmap.anim_living)
    }
}
