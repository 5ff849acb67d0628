/*
 * Hosts a user's profile page in UserMainNewFragment and opens only when
 * UserUtil.isLoginToActivity() returns true. One start overload takes an explicit user id and the
 * other uses UserUtil.userId. initView puts the id into the fragment's arguments and places the
 * fragment in frameLayout. Back presses go first to GSYVideoManager.
 */
package com.live.voice_room.bussness.user.userInfo.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.live.voice_room.R
import com.live.voice_room.bussness.user.userInfo.fragment.UserMainNewFragment
import com.live.voice_room.util.UserUtil
import com.shuyu.gsyvideoplayer.GSYVideoManager

class UserMainActivity : HActivity<HMvpPresenter<*>>() {

    companion object {
        fun start(context: Context, id: Long) {
            // If the check returns false, this activity is not started.
            if (UserUtil.isLoginToActivity()) {
                val intent = Intent(context, UserMainActivity::class.java)
                intent.putExtra("id", id)
                context.startActivity(intent)
            }
        }

        fun start(context: Context) {
            if (UserUtil.isLoginToActivity()) {
                val intent = Intent(context, UserMainActivity::class.java)
                intent.putExtra("id", UserUtil.userId)
                context.startActivity(intent)
            }
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.user_activity_main
    }

    override fun initView() {
        val fragment = UserMainNewFragment()
        val bundle = Bundle()
        // A missing "id" extra is passed on as 0.
        bundle.putLong("id", intent.getLongExtra("id", 0))
        fragment.arguments = bundle
        supportFragmentManager.beginTransaction().replace(com.chunfeng.live.cavs.R.id.frameLayout, fragment).commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so the flag is set while the base class's onCreate runs.
        setEnableBack(false)
        super.onCreate(savedInstanceState)
    }


    override fun onBackPressed() {
        // If GSYVideoManager.backFromWindowFull returns true, the back press ends here and the
        // activity stays open.
        if (GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        super.onBackPressed()
    }
}
