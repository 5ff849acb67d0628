/*
 * Shows whether juvenile mode is on and offers one button to turn it on or off. The caller decides
 * through start whether the page may be left; that choice hides the title bar and swallows the
 * back key. Turning the mode on either goes through the password page or calls the server
 * directly. A successful reply is stored in UserUtil, posted on EventBus, and followed by opening
 * MainActivity. The page registers for EventBus posts in initView and unregisters in onDestroy,
 * and a posted bean with status 2 closes a page that could not otherwise be left.
 */
package com.live.voice_room.bussness.juvenile.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.bussness.juvenile.JuvenileModeManage
import com.live.voice_room.bussness.juvenile.data.api.JuvenileApi
import com.live.voice_room.bussness.juvenile.data.bean.JuvenileModeBean
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.util.UserUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 青少年模式页面
 */
class JuvenileModeActivity : HActivity<HMvpPresenter<*>>() {


    override fun setLayoutId(): Int {
        return R.layout.juvenile_fragment_layout
    }


    companion object {

        /**
         * A locked launch also sets the restrict flag in UserUtil before the page starts. The
         * choice travels as the "isAllowedClose" extra, which onCreate reads back.
         */
        fun start(context: Context, isAllowedClose: Boolean = true) {
            val intent = Intent(context, JuvenileModeActivity::class.java)
            if (!isAllowedClose) {
                UserUtil.isOpenJuvenileModeRestrict(true)
            }
            intent.putExtra("isAllowedClose", isAllowedClose)
            context.startActivity(intent)
        }
    }

    var isAllowedClose = true  //是否允许关闭该页面

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate so that setEnableBack and anything the base class runs from
        // there see the intent value. A missing extra counts as closable.
        isAllowedClose = intent.getBooleanExtra("isAllowedClose", true)
        setEnableBack(isAllowedClose)
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        EventBus.getDefault().register(this)
        if (!isAllowedClose) {
            titleBar.visibility = View.INVISIBLE
        }
        updateUI()
        // Code 1 on the password page is used only when the mode is off, the page is closable and
        // no password exists yet. If a password exists, status 1 is requested directly. Every
        // other case, including any locked page, goes to the password page with code 3.
        findViewById<HTextView>(R.id.openCloseTv).setClickNotDoubleListener {
            if (!UserUtil.isOpenJuvenileMode() && isAllowedClose) {
                if (!UserUtil.isExistJuvenileModePassword()) {
                    JuvenileModePassActivity.start(this, 1)
                } else {
                    updateJuvenileMode(1)
                }
            } else {
                JuvenileModePassActivity.start(this, 3)
            }
        }
    }

    /**
     * Reads the current state from UserUtil on every call. onResume calls it again, so changes
     * made on the password page show up when this page returns.
     */
    private fun updateUI() {
        if (UserUtil.isOpenJuvenileMode()) {
            findViewById<TextView>(R.id.juvenileModeTitle).text =
                getString(R.string.str_juvenile_mode_been_open)
            findViewById<HTextView>(R.id.openCloseTv).text =
                getString(R.string.str_juvenile_mode_close)
            findViewById<TextView>(R.id.firstSetPassModeTv).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.juvenileModeTitle).text =
                getString(R.string.str_juvenile_mode_not_open)
            findViewById<HTextView>(R.id.openCloseTv).text =
                getString(R.string.str_juvenile_mode_open)
            findViewById<TextView>(R.id.firstSetPassModeTv).visibility = View.VISIBLE
        }
    }

    /**
     * 更新青少年模式状态
     */
    private fun updateJuvenileMode(status: Int) {
        // The request is bound to this activity's lifecycle, so its callbacks are tied to the page
        // staying alive.
        JuvenileApi.getInstance().updateJuvenileMode(status)
            .`as`(RxUtil.bindLifecycle(this))
            .subscribe(object : HttpObserver<JuvenileModeBean>() {
                override fun onSuccess(t: JuvenileModeBean) {
                    // Only status 1 stores the mode as on; any other status stores it as off.
                    if (t.status == 1) {
                        // Type 2 stores descValue as the night time and type 3 parses it as a
                        // duration. Type 1 changes nothing.
                        t.restrictions.forEach {
                            when (it.type) {
                                1 -> {
                                }
                                2 -> {
                                    UserUtil.setJuvenileModeNightTime(it.descValue)
                                }
                                3 -> {
                                    UserUtil.setJuvenileModeDuration(it.descValue.toLong())
                                }
                            }
                        }
                        // This activity's own subscriber also receives the post, but it only acts
                        // on status 2 when the page is locked.
                        EventBus.getDefault().post(t)
                        UserUtil.isOpenJuvenileMode(true)
                        ToastUtil.showMsg(R.string.str_juvenile_mode_been_open)
                    } else {
                        EventBus.getDefault().post(t)
                        UserUtil.isOpenJuvenileMode(false)
                        ToastUtil.showMsg(R.string.str_juvenile_mode_been_close)
                    }
                    // Repeats the restriction storing for every status. For status 1 the same
                    // values are therefore written twice.
                    t.restrictions.forEach {
                        when (it.type) {
                            1 -> {
                            }
                            2 -> {
                                UserUtil.setJuvenileModeNightTime(it.descValue)
                            }
                            3 -> {
                                UserUtil.setJuvenileModeDuration(it.descValue.toLong())
                            }
                        }
                    }
                    // Opened after every successful reply, whether the mode was turned on or off.
                    MainActivity.start(this@JuvenileModeActivity)
                }

                override fun onError(e: HttpErrorException) {
                    // On error only the message is shown, and the stored state stays unchanged.
                    ToastUtil.showMsg(e.message)
                }
            })
    }

    override fun onResume() {
        super.onResume()
        updateUI()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Consumes the back key so that a locked page cannot be dismissed.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isAllowedClose) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateJuvenileModeStatus(juvenileModeBean: JuvenileModeBean) {
        // Status 2 on a locked page closes juvenile mode through JuvenileModeManage and finishes
        // the page.
        if (juvenileModeBean.status == 2 && !isAllowedClose) {
            JuvenileModeManage.getInstance().closeJuvenileMode()
            finish()
        }
    }

    override fun onDestroy() {
        // Pairs with the registration in initView.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
