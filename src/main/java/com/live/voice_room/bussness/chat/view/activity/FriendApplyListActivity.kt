/*
 * Shows the friend apply screen, titled with the you_helper string, with
 * R.layout.chat_item_friend_apply as its layout; when the activity finishes, it looks up the
 * FriendApplyListFragment in R.id.fragment and calls its close.
 */
package com.live.voice_room.bussness.chat.view.activity

import android.content.Context
import android.content.Intent
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.view.fragment.FriendApplyListFragment

class FriendApplyListActivity : HActivity<HMvpPresenter<*>>() {

    override fun setLayoutId(): Int = R.layout.chat_item_friend_apply
    
    override fun initView() {
        titleBar.setTitle(getString(R.string.you_helper))
    }

    /**
     * The lookup and cast run inside try, so a missing or differently typed fragment only logs a
     * stack trace and finish is not interrupted.
     */
    override fun finish() {
        super.finish()
        try {
            (supportFragmentManager.findFragmentById(R.id.fragment) as FriendApplyListFragment).close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, FriendApplyListActivity::class.java))
        }
    }


}
