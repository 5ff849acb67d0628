/*
 * Presents the user settings menu, where initView wires a debug button and seven bar rows and
 * onClick sends a tapped row to its target screen. Every row click first passes through
 * UserUtil.isLoginToDialog(), so no row opens a screen unless that call returns true. The debug
 * button skips that check because it has its own listener. The juvenile-mode row is removed when
 * UserUtil reports a zero duration. Other screens open this activity through the companion start
 * method.
 */
package com.live.voice_room.bussness.user.userInfo.activity

import android.content.Context
import android.content.Intent
import android.view.View
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.ui.common.H5Activity
import com.privador.library.widget.BarView
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.shape.widget.HButton
import com.live.voice_room.BuildConfig
import com.live.voice_room.R
import com.live.voice_room.app.Constant
import com.live.voice_room.bussness.juvenile.activity.JuvenileModeActivity
import com.live.voice_room.bussness.user.anchorCenter.activity.AnchorCenterActivity
import com.live.voice_room.bussness.user.personalized.activity.PersonalizedDressActivity
import com.live.voice_room.bussness.user.safeCenter.activity.PrivateSafeMainActivity
import com.live.voice_room.bussness.user.safeCenter.activity.SafeCenterNewActivity
import com.live.voice_room.bussness.user.setting.SetActivity
import com.live.voice_room.debug.DebugActivity
import com.live.voice_room.util.UserUtil

/**
 * Acts as the one click listener for all seven bar rows, while the debug button uses a separate
 * lambda.
 */
class UserSetActivity :HActivity<HMvpPresenter<*>>(), View.OnClickListener {
    override fun setLayoutId(): Int {
        return R.layout.user_fragment_main_set
    }

    override fun initView() {
        // Visibility is first forced to VISIBLE and then set to GONE in non-debug builds, so the
        // layout's default never decides the result. In a release build the button is hidden, but
        // its click listener below is still attached.
        findViewById<HButton>(R.id.debugBtn).visibility=View.VISIBLE
        if(!BuildConfig.DEBUG) {
            findViewById<HButton>(R.id.debugBtn).visibility=View.GONE
        }

        findViewById<HButton>(R.id.debugBtn).setOnClickListener{

            DebugActivity.start(this)
        }

        // All seven rows share this activity as their listener, so onClick has to tell them apart
        // by view id.
        findViewById<BarView>(R.id.bv_0).setClickNotDoubleListener(this)
        findViewById<BarView>(R.id.bv_1).setClickNotDoubleListener(this)
        findViewById<BarView>(R.id.bv_2).setClickNotDoubleListener(this)
        findViewById<BarView>(R.id.bv_3).setClickNotDoubleListener(this)
        findViewById<BarView>(R.id.bv_4).setClickNotDoubleListener(this)
        findViewById<BarView>(R.id.bv_5).setClickNotDoubleListener(this)
        findViewById<BarView>(R.id.bv_6).setClickNotDoubleListener(this)

        // Only a duration of exactly 0L hides the juvenile-mode row, and any other value,
        // negatives included, leaves it as laid out.
        if(UserUtil.getJuvenileModeDuration() == 0L){
            findViewById<BarView>(R.id.bv_6).visibility = View.GONE
        }
    }

    override fun onClick(v: View) {
        if(!UserUtil.isLoginToDialog())return

        // Each branch looks up its bar again and compares that bar's id, so these lookups run on
        // every click. A view whose id matches no branch does nothing.
        when(v.id){
            findViewById<BarView>(R.id.bv_0).id->{
                //个性化装扮
                PersonalizedDressActivity.startActivity(this)
            }
            findViewById<BarView>(R.id.bv_1).id->{
                //主播中心
                AnchorCenterActivity.startActivity(this)
            }
            findViewById<BarView>(R.id.bv_2).id->{
                //意见反馈
                H5Activity.start(this,Constant.H5LinkUrl.feedback,false)
            }
            findViewById<BarView>(R.id.bv_3).id->{
                //隐私安全
                PrivateSafeMainActivity.start(this)
            }
            findViewById<BarView>(R.id.bv_4).id->{
                //安全中心
                SafeCenterNewActivity.start(this)
            }
            findViewById<BarView>(R.id.bv_5).id->{
                //设置
                SetActivity.start(this)
            }
            // This branch can only fire when initView left the row visible, which means the
            // juvenile-mode duration was non-zero.
            findViewById<BarView>(R.id.bv_6).id->{
                JuvenileModeActivity.start(this)
            }
        }
    }


    companion object{
        /**
         * The intent carries no extras and no flags, so callers pass a context that can start an
         * activity directly, such as an Activity.
         */
        fun start(context: Context){
            context.startActivity(Intent(context, UserSetActivity::class.java))
        }
    }
}
