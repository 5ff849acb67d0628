/*
 * Fragment that shows the room background blurred and a single button that tears down the live
 * engine and room state, closes LiveNewActivity and opens MainActivity.
 */
package com.live.voice_room.bussness.live.view.fragment

import android.os.Bundle
import android.view.View
import com.facebook.drawee.view.SimpleDraweeView
import com.privador.library.ActivityManager
import com.privador.library.ui.base.HFragment
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.bussness.live.LiveEngine
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.common.FrescoUtil
import com.live.voice_room.main.view.activity.MainActivity

/**
 * desc:黑名单Fragment
 */
class LiveBlackEmptyFragment : HFragment<HMvpPresenter<*>>() {

    companion object {
        /**
         * The background URL is stored under the "roomBgImg" argument, and a null URL is stored as
         * it is.
         */
        fun getInstance(roomBgImg: String?): LiveBlackEmptyFragment {
            val config = LiveBlackEmptyFragment()
            val bundle = Bundle()
            bundle.putString("roomBgImg", roomBgImg)
            config.arguments = bundle
            return config
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_live_black_list
    }

    override fun initView(views: View?) {
        // The image is read back from the "roomBgImg" argument and blurred with the parameters 4
        // and 10.
        FrescoUtil.showUrlBlur(view?.findViewById<SimpleDraweeView>(R.id.bgDraweeView), arguments?.getString("roomBgImg"), 4, 10);

        // The engine and room manager are destroyed before the live activity is finished, and
        // MainActivity is started with 0 afterward; the listener blocks rapid double clicks.
        view!!.findViewById<View>(R.id.backIndexTv).setClickNotDoubleListener {
            LiveEngine.getInstance().onDestroy()
            LiveRoomManager.getInstance().onDestroy()
            ActivityManager.getInstance().finishActivity(LiveNewActivity::class.java)
            MainActivity.start(mContext, 0)
        }
    }

    override fun lazyData() {

    }

}
