/*
 * Shows an anchor's income summary, certification status and guild, and routes taps on its rows to
 * related screens. initView wires the click handlers and loads the income summary. Each onResume
 * reloads certification status and guild, and reloads the income summary on every resume after the
 * first. The responses are cached in fields that onClick later reads to choose a destination, so a
 * tap made before a request returns sees the default values. The start-live row reopens the
 * anchor's current room, offers to leave a room the user is only visiting, or requests permissions
 * before opening a new live session.
 */
package com.live.voice_room.bussness.user.anchorCenter.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.ui.common.H5Activity
import com.privador.library.ui.dialog.tips.TipsDialog
import com.privador.library.util.common.AppUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.BarView
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.app.Constant
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.MyGuild
import com.live.voice_room.bussness.live.features.joke.JokeAnchorListActivity
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.user.anchorCenter.data.CenterApi
import com.live.voice_room.bussness.user.anchorCenter.data.bean.Count
import com.live.voice_room.bussness.user.userInfo.activity.CertificationAuditingActivity
import com.live.voice_room.bussness.user.userInfo.activity.CertificationEditorActivity
import com.live.voice_room.bussness.user.userInfo.activity.CertificationFailActivity
import com.live.voice_room.bussness.user.userInfo.activity.CertificationSuccessActivity
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils
import com.seldalia.module_common_business.certify.data.CertifyApi
import com.seldalia.module_common_business.certify.data.bean.CertifyResultBean

class AnchorCenterActivity : HActivity<HMvpPresenter<*>>(), View.OnClickListener {
    /**
     * Raw withdrawable diamond string from the last income response, passed unchanged to
     * ChangeDiamondActivity; it stays empty until a response arrives.
     */
    private var diamondBalance = ""
    /**
     * True only when the income response reports cashPwd as 1.
     */
    private var isSetWithdrawPsd = false
    /**
     * Guild id from my_guild. A value of 0 means no guild is known, so a tap on the guild row
     * opens the guild list instead of a guild detail page.
     */
    private var guildId = 0
    /**
     * Stops the first onResume from repeating the getCount call that initView has just made; it is
     * cleared at the end of every onResume.
     */
    private var isFirst = true
    /**
     * Latest certification response. It is null until one arrives, and onClick treats null the
     * same as an unrecognised status.
     */
    private var certifyResult: CertifyResultBean? = null

    override fun setLayoutId() = R.layout.user_activity_center

    override fun isFontIconDark() = true

    override fun initView() {
        initClick()
        getCount()
    }

    override fun onResume() {
        super.onResume()
        // On the first resume the income request from initView is still current, so only later
        // resumes, after returning from another screen, fetch the numbers again.
        if (!isFirst) {
            getCount()
        }
        // Certification and guild are fetched on every resume, including the first, so a status
        // changed elsewhere shows up when the user comes back.
        getCertifyState()
        isFirst = false
    }

    private fun getCount() {
        // Nothing is requested for a logged-out user, so the amount labels keep their layout text.
        if (!UserUtil.isLogin()) return
        CenterApi.getInstance().income_my_count()
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<Count?>() {
                override fun onError(e: HttpErrorException?) {
                    ToastUtil.showMsg(e?.message)
                }

                override fun onSuccess(count: Count?) {
                    // A null body leaves every field and label as it was.
                    if (count == null) return
                    isSetWithdrawPsd = count.cashPwd == 1
                    diamondBalance = count.withdrawableOverDiamond
                    //兑换开关
                    if (count.exchangeSwitch > 0) {
                        // Any positive exchangeSwitch shows both the exchange button and the
                        // exchange record row; zero or a negative value hides both, so the two
                        // always change together.
                        findViewById<HTextView>(R.id.tv_change_diamond).visibility = View.VISIBLE
                        findViewById<BarView>(R.id.bv_exchange_record).visibility = View.VISIBLE
                    } else {
                        findViewById<BarView>(R.id.bv_exchange_record).visibility = View.GONE
                        findViewById<HTextView>(R.id.tv_change_diamond).visibility = View.GONE
                    }

                    // Labels get the formatted amounts, while diamondBalance keeps the raw string
                    // for the exchange screen.
                    findViewById<TextView>(R.id.tv_money).text =
                        Utils.getFormatNumber2(count.withdrawableOverDiamond)
                    findViewById<TextView>(R.id.tv_this_month_money).text =
                        Utils.getFormatNumber2(count.thisMonthDiamond)
                    findViewById<TextView>(R.id.tv_this_month_income).text =
                        Utils.getFormatNumber2(count.sumExchangeThisMonth)
                    findViewById<TextView>(R.id.tv_history_income).text =
                        Utils.getFormatNumber2(count.historyTotalDiamond)
                }
            })
    }

    private fun getCertifyState() {
        if (!UserUtil.isLogin()) return
        CertifyApi.getInstance()
            .getCertifyResult()
            .`as`(RxUtil.bindLifecycle(this))
            .subscribe(object : HttpObserver<CertifyResultBean?>() {
                override fun onError(e: HttpErrorException?) {
                    // Only an error with code 0 resets the row to not certified; other error codes
                    // leave whatever label the row last showed.
                    if (e?.code == 0) {
                        findViewById<BarView>(R.id.bv_true_name_certification).setRightText(
                            getString(
                                R.string.not_certification
                            )
                        )
                    }
                }

                override fun onSuccess(certifyResultBean: CertifyResultBean?) {
                    certifyResult = certifyResultBean
                    // 1 shows the audit label, 2 the certified label, and 3 the failure label;
                    // null or any other value shows not certified.
                    when (certifyResultBean?.auditStatus) {
                        2 -> {
                            findViewById<BarView>(R.id.bv_true_name_certification).setRightText(
                                getString(
                                    R.string.already_certification
                                )
                            )
                            // Only the certified branch greys the text and stores status 2 in
                            // UserUtil. The other branches reset neither the stored status nor the
                            // colour, so a grey colour set earlier stays on the row.
                            findViewById<BarView>(R.id.bv_true_name_certification).setRightTextColor(
                                ContextCompat.getColor(this@AnchorCenterActivity, R.color.color_text_gray)
                            )
                            UserUtil.setUserVerifiedStatus(2)
                        }
                        1 -> {
                            findViewById<BarView>(R.id.bv_true_name_certification).setRightText(
                                getString(
                                    R.string.audit_certification
                                )
                            )
                        }
                        3 -> {
                            findViewById<BarView>(R.id.bv_true_name_certification).setRightText(
                                getString(
                                    R.string.certification_failure
                                )
                            )
                        }
                        else -> {
                            findViewById<BarView>(R.id.bv_true_name_certification).setRightText(
                                getString(
                                    R.string.not_certification
                                )
                            )
                        }
                    }
                }
            })

        // my_guild may return null, in which case the safe-call chain subscribes nothing. Errors
        // are ignored, so guildId keeps its previous value.
        LiveApi.getInstance().my_guild()
            ?.`as`(RxUtil.bindLifecycle())
            ?.subscribe(object : HttpObserver<MyGuild>() {
                override fun onError(e: HttpErrorException) {}
                override fun onSuccess(myGuild: MyGuild) {
                    guildId = myGuild.guildId
                }
            })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bv_income_detail -> {//收益明细
                CenterRecordActivity.start(this, CenterRecordActivity.DETAILS_TYPE_INCOME)
            }
            R.id.bv_labour_union -> { //我的公会
                // Uses whatever guildId the last my_guild response left, which is 0 before any
                // response arrives.
                if (guildId != 0) {
                    GuildDetailNewActivity.startActivity(this, guildId)
                } else {
                    GuildListNewActivity.start(this)
                }
            }
            R.id.bv_joke -> { //女主播
              if (!UserUtil.isLoginToActivity()) return
                // Only status 2 opens the list. Status 1, status 3, null and any other value all
                // show the same guard_list_enter toast.
                when (certifyResult?.auditStatus) {
                  1->{
                      ToastUtil.showMsgCenter(R.string.guard_list_enter)
                    }
                  2->{
                        JokeAnchorListActivity.start(this)
                    }
                  3->{
                      ToastUtil.showMsgCenter(R.string.guard_list_enter)
                  }else->{
                      ToastUtil.showMsgCenter(R.string.guard_list_enter)
                  }
                }

            }
            R.id.bv_exchange_record -> {// 兑换记录
                CenterRecordActivity.start(this, CenterRecordActivity.DETAILS_TYPE_EXCHANGE)
            }
            R.id.bv_live_level -> {//直播等级
            }
            R.id.bv_my_guard -> { //我的守护
              if (!UserUtil.isLoginToActivity()) return
                // Uses the same gate as the joke row: status 2 opens the guard screen, and every
                // other case shows the guard_list_enter toast.
                when (certifyResult?.auditStatus) {
                  1->{
                      ToastUtil.showMsgCenter(R.string.guard_list_enter)
                    }
                  2->{
                        MyGuardNewActivity.openAct(this)
                    }
                  3->{
                      ToastUtil.showMsgCenter(R.string.guard_list_enter)
                  }else->{
                      ToastUtil.showMsgCenter(R.string.guard_list_enter)
                  }
                }

            }
            R.id.bv_true_name_certification -> {//实名认证
              if (!UserUtil.isLoginToActivity()) return
                // Each known status opens its own certification screen, passing the stored name,
                // id card or error text. Null or an unknown status opens the editor with an empty
                // name and id card.
                when (certifyResult?.auditStatus) {
                    1 -> CertificationAuditingActivity.start(this)
                    2 -> CertificationSuccessActivity.start(this,certifyResult?.name,certifyResult?.idcard)
                    3 -> CertificationFailActivity.start(this, certifyResult?.errorInfo)
                    else -> CertificationEditorActivity.start(this, "", "")
                }
            }
            R.id.bv_live_help_center -> {//直播帮助中心
                H5Activity.start(this, Constant.H5LinkUrl.livingHelp, true)
            }
            R.id.tv_change_diamond -> { //兑换
              if (!UserUtil.isLoginToActivity()) return
                // Passes an empty balance if the income request has not answered yet.
                ChangeDiamondActivity.openAct(this, diamondBalance)
            }
            R.id.start_live -> {
              if (UserUtil.isLoginToDialog()) {
                startLive()
                }
            }
        }
    }

    private fun startLive() {
        // Three cases. If the user is in a room as its anchor, the stored room info is passed so
        // that room reopens. If the user is in a room only as a visitor, a confirmation dialog
        // appears. If there is no room, permissions are requested first.
        if (LiveRoomManager.getInstance().isLiveRoom) {
            if (LiveRoomManager.getInstance().isAnchor) {
                LiveStartHelperNew.openLiveActivity(
                    this, LiveStartConfigBuilder().apply {
                        setRoomInfo(LiveRoomManager.getInstance().roomInfo)
                    }
                )
            } else {
                // Button 0 is not start live and button 1 is immediately live; only index 1 acts,
                // and dismissing with button 0 leaves the visited room untouched.
                TipsDialog.Builder()
                    .setTips(getString(R.string.whether_enter_current_room2))
                    .addBtn(getString(R.string.not_start_live))
                    .addBtn(getString(R.string.immediately_live))
                    .create(supportFragmentManager)
                    .setOnBtnClickListener { which: Int ->
                        if (which == 1) { //立即开播
                            // isAnchor is read again when the button is pressed. The visited room
                            // is destroyed before a new session opens with an empty builder, so
                            // the new live does not start while the old room is still held.
                            if(!LiveRoomManager.getInstance().isAnchor) {
                                LiveStartHelperNew.userDestroyRoom(true)
                            }
                            LiveStartHelperNew.openLiveActivity(this, LiveStartConfigBuilder())
                        }
                    }
            }
        } else {
            // Request code 999 reaches both callbacks, but neither callback checks it.
            requestPermission(999, arrayOf<String>(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ), object : HActivity.OnRequestPermissionListener {
                override fun onPermissionSuccess(requestId: Int) {
                    LiveStartHelperNew.openLiveActivity(
                        this@AnchorCenterActivity,
                        LiveStartConfigBuilder()
                    )
                }

                override fun onPermissionFailure(
                    requestId: Int,
                    isProhibitPermission: Boolean
                ) {
                    // When isProhibitPermission is true, only a toast appears. Otherwise a dialog
                    // offers a route to the system settings.
                    if (isProhibitPermission) {
                        ToastUtil.showMsg(getString(R.string.lack_permission_cannot_live))
                    } else {
                        val dialog = TipsDialog.Builder()
                            .setTips(getString(R.string.request_permission_fail))
                            .addBtn(getString(R.string.cancel))
                            .addBtn(getString(R.string.to_setting))
                            .create(this@AnchorCenterActivity)
                        dialog.setOnBtnClickListener { which ->
                            if (which != 0) {
                                AppUtil.launchAppDetailsSettings(this@AnchorCenterActivity)
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Each row sends its taps to onClick, which dispatches on the view id, so every id registered
     * here needs a matching branch there to do anything.
     */
    private fun initClick() {
        findViewById<BarView>(R.id.bv_income_detail).setClickNotDoubleListener(this) //收益明细
        findViewById<BarView>(R.id.bv_labour_union).setClickNotDoubleListener(this) //我的公会
        findViewById<BarView>(R.id.bv_joke).setClickNotDoubleListener(this) //女主播
        findViewById<BarView>(R.id.bv_exchange_record).setClickNotDoubleListener(this) //兑换记录
        findViewById<BarView>(R.id.bv_live_level).setClickNotDoubleListener(this) //直播等级
        findViewById<BarView>(R.id.bv_my_guard).setClickNotDoubleListener(this) //我的守护
        findViewById<BarView>(R.id.bv_live_help_center).setClickNotDoubleListener(this) //帮助
        findViewById<HTextView>(R.id.tv_change_diamond).setClickNotDoubleListener(this) //兑换
        findViewById<BarView>(R.id.bv_true_name_certification).setClickNotDoubleListener(this) //实名认证
        findViewById<BarView>(R.id.start_live).setClickNotDoubleListener(this)//视频开播
    }

    companion object {
        fun startActivity(context: Context) {
            // No flags are added. Under Android's rules, starting an activity from a non-Activity
            // context needs FLAG_ACTIVITY_NEW_TASK, so callers should pass an Activity.
            val intent = Intent(context, AnchorCenterActivity::class.java)
            context.startActivity(intent)
        }
    }
}
