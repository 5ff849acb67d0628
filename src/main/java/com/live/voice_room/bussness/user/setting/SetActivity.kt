/*
 * Builds a settings screen that shows the device id, a power-saving switch, the size of a cache
 * folder, the real-name certification state and an update badge, and sends taps on its rows to
 * other screens. initView registers the activity with EventBus, wires the click listeners,
 * measures the cache folder on a background thread and asks the server for update information.
 * onResume refetches the certification state into certifyResultBean, which onClick later reads to
 * choose the certification screen to open. Logging out runs through checkRoom and logout, and on
 * success turns the user into a visitor and returns to the main screen. The EventBus registration
 * made in initView is released in onDestroy, and patch-status events that arrive in between open a
 * dialog.
 */
package com.live.voice_room.bussness.user.setting

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import cn.bingoogolapple.badgeview.BGABadgeTextView

import com.privador.library.ActivityManager
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.ui.base.mvp.HMvpView
import com.privador.library.ui.common.H5Activity
import com.privador.library.ui.dialog.loading.LoadingDialogManager
import com.privador.library.util.common.FileUtil
import com.privador.library.util.common.LogUtil
import com.privador.library.util.common.NotClickDoubleUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.BarView
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.app.Constant
import com.live.voice_room.app.SystemConfig
import com.live.voice_room.bussness.chat.util.ImHelper
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.login.data.api.LoginApi
import com.live.voice_room.bussness.login.data.bean.VisitorBean
import com.live.voice_room.bussness.user.userInfo.activity.CertificationAuditingActivity
import com.live.voice_room.bussness.user.userInfo.activity.CertificationEditorActivity
import com.live.voice_room.bussness.user.userInfo.activity.CertificationFailActivity
import com.live.voice_room.bussness.user.userInfo.activity.CertificationSuccessActivity
import com.live.voice_room.common.update_version.Downloader
import com.live.voice_room.common.update_version.UpdateUtils
import com.live.voice_room.event.UserLoginBus
import com.live.voice_room.main.data.api.MainApi
import com.live.voice_room.main.data.bean.BuglyEntity
import com.live.voice_room.main.data.bean.Update
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.main.view.dialog.PatchDialog
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils
import com.seldalia.module_common_business.certify.data.CertifyApi
import com.seldalia.module_common_business.certify.data.bean.CertifyResultBean

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The activity is the click listener for every settings row and for the logout text, so those taps
 * all end up in onClick.
 */
class SetActivity : HActivity<HMvpPresenter<HMvpView>>(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    companion object {
        /**
         * Opens the screen with an Intent that carries no extras.
         */
        fun start(context: Context) {
            val starter = Intent(context, SetActivity::class.java)
            context.startActivity(starter)
        }
    }


    /**
     * Created the first time getUpdate needs either a patch or a forced update, then reused for
     * both.
     */
    private var updateUtils: UpdateUtils? = null

    override fun setLayoutId(): Int {
        return R.layout.user_activity_set
    }

    override fun initView() {
        //订阅倍特，用于获取补丁更新状态
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        findViewById<HTextView>(R.id.outLoginTv).visibility = if (UserUtil.isLogin()) View.VISIBLE else View.GONE
        findViewById<BarView>(R.id.certifyBar).setOnClickListener(this)
        findViewById<BarView>(R.id.feedbackBar).setOnClickListener(this)
        findViewById<BarView>(R.id.aboutBar).setOnClickListener(this)
        findViewById<BarView>(R.id.clearCacheBar).setOnClickListener(this)
        findViewById<HTextView>(R.id.outLoginTv).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.liveNotifyBar).setOnClickListener(this)
        findViewById<HTextView>(R.id.outLoginTv).visibility = if (UserUtil.isLogin()) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_device_id).text = getString(R.string.device_id) + " " + UserUtil.deviceId
        // Tapping copies only the raw device id, not the label text put in front of it above.
        findViewById<TextView>(R.id.tv_device_id).setOnClickListener {
            Utils.setStringToClipboard(this, UserUtil.deviceId)
            ToastUtil.showMsg(getString(R.string.copied_device_id))
        }
        // The switch starts from the stored SystemConfig value, and each toggle writes straight
        // back to it with no confirmation.
        val conciseMode = SystemConfig.savingPowerMode
        findViewById<Switch>(R.id.powerSwitch).isChecked = conciseMode
        findViewById<Switch>(R.id.powerSwitch).setOnCheckedChangeListener { buttonView, isChecked ->
            SystemConfig.savingPowerMode = isChecked
        }

        //获取文件夹大小
        Observable
                .create(ObservableOnSubscribe<String> {
                    // The size is computed on an io thread and the string from FileUtil is shown
                    // as the row's right text on the main thread.
                    it.onNext(FileUtil.getAutoFileOrFilesSize(FileUtil.getSdCardPath() + "/vLive"))
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(RxUtil.bindLifecycle(this))
                .subscribe {
                    findViewById<BarView>(R.id.clearCacheBar).rightText = it
                }
        setOpenLiveNotifyStatus(0)
        getUpdate()
    }

    override fun onResume() {
        super.onResume()
        // Queried in onResume rather than initView, so returning from a certification screen
        // refreshes both the row text and certifyResultBean.
        getCertifyState()
    }

    override fun onClick(v: View) {
        // A second tap that comes too soon after the first is dropped before any branch runs.
        if (NotClickDoubleUtil.isFastDoubleClick()) {
            return
        }
        when (v.id) {
            R.id.certifyBar -> {
                if (!UserUtil.isLoginToActivity()) return
                // certifyResultBean is null until a request succeeds, and a null or unknown status
                // falls to the else branch, which opens the editor with empty name and id fields.
                when {
                    certifyResultBean?.auditStatus == 1 -> {//审核中
                        CertificationAuditingActivity.start(this)
                    }
                    certifyResultBean?.auditStatus == 2 -> {//认证成功
                        CertificationSuccessActivity.start(this, certifyResultBean?.name, certifyResultBean?.idcard)
                    }
                    certifyResultBean?.auditStatus == 3 -> {//失败
                        CertificationFailActivity.start(this, certifyResultBean?.errorInfo)
                    }
                    else -> {//未认证
                        CertificationEditorActivity.start(this, "", "")
                    }
                }
            }

            R.id.feedbackBar -> {
                H5Activity.start(this, Constant.H5LinkUrl.feedback, false)
            }

            R.id.aboutBar -> {
                AboutUsActivity.start(this)
            }

            R.id.clearCacheBar -> {
                // Deletion runs on a plain thread, and the row update and dialog hiding are posted
                // back to the view so they run on the main thread.
                LoadingDialogManager.getInstance().showLoadingDialog()
                Thread(Runnable {
                    FileUtil.deleteFile(File(FileUtil.getSdCardPath() + "/vLive"))
                    findViewById<BarView>(R.id.clearCacheBar).post {
                        // The row is set to "0B" directly instead of measuring the folder again.
                        findViewById<BarView>(R.id.clearCacheBar).rightText = "0B"
                        LoadingDialogManager.getInstance().hideLoadingDialog()
                    }
                }).start()
            }
            R.id.outLoginTv -> {
                checkRoom()
            }
            R.id.liveNotifyBar -> {
                // Tapping anywhere on the row flips the switch.
                findViewById<Switch>(R.id.liveNotifySwitch).isChecked = !findViewById<Switch>(R.id.liveNotifySwitch).isChecked
            }
        }
    }

    private fun setOpenLiveNotifyStatus(optionFlag: Int) {
    }

    private fun checkRoom() {
        // An anchor who has a room open cannot log out; this returns before the loading dialog is
        // shown, so there is nothing to hide.
        if (LiveRoomManager.getInstance().roomInfo != null && LiveRoomManager.getInstance().isAnchor()) {
            ToastUtil.showMsg(getString(R.string.current_live_cannot_exit))
            return
        }
        LoadingDialogManager.getInstance().showLoadingDialog()
        // A live room is left before the logout request is sent.
        if (LiveRoomManager.getInstance().isLiveRoom) {
            LiveStartHelperNew.userDestroyRoom(true)
        }
        logout()
    }

    private fun logout() {
        // The logged-out event is posted only once the server accepts the logout.
        LoginApi.getInstance().logout().`as`(RxUtil.bindLifecycle<VisitorBean>(this)).subscribe(object : HttpObserver<VisitorBean>() {
            // On failure only the dialog is hidden and the message shown; local login state and
            // the screen stay as they were.
            override fun onError(e: HttpErrorException?) {
                LoadingDialogManager.getInstance().hideLoadingDialog()
                ToastUtil.showMsg(e?.message)
            }

            // The visitor id and IM password returned by the server replace the user's, the
            // nickname becomes the visitor string, and IM logs in again as a visitor before the
            // screen closes and the main screen opens at index 0.
            override fun onSuccess(visitorBean: VisitorBean) {
                EventBus.getDefault().post(UserLoginBus(false))
                LoadingDialogManager.getInstance().hideLoadingDialog()
                UserUtil.logoutSuccess()
                UserUtil.setImPassword(visitorBean.imPassword)
                UserUtil.setNickname(getString(R.string.visitor))
                UserUtil.setUserId(visitorBean.userId)
                ImHelper.visitorLogin(null)
                finish()
                MainActivity.start(this@SetActivity, 0)
                // A bare Boolean true is posted, so it reaches subscribers that take a Boolean.
                EventBus.getDefault().post(true)
            }
        })
    }

    /**
     * 检查应用更新
     */
    private fun getUpdate() {
        // If update() returns null, the safe calls skip the request entirely.
        MainApi.getInstance().update()?.`as`(RxUtil.bindLifecycle<Update>(this))?.subscribe(object : HttpObserver<Update>() {
            // Errors are ignored, so the badge keeps whatever state the layout gives it.
            override fun onError(e: HttpErrorException?) {

            }

            override fun onSuccess(update: Update?) {
                if (update != null) {
                    // The server version is compared with the constant 1000010: 1000011 shows the
                    // dot badge on the about row, while 1000010 or lower hides it.
                    if (1000010 < update.getVersionNum()) {
                        findViewById<BGABadgeTextView>(R.id.tv_about).showCirclePointBadge()
                    } else {
                        findViewById<BGABadgeTextView>(R.id.tv_about).hiddenBadge()
                    }

                    //有补丁且面向全部用户或当前用户时更新补丁
                    if (update.hotVersionNum > 0 && ("-1" == update.hotUserId || update.hotUserId == UserUtil.getUserId().toString())) {
                        if (updateUtils == null)
                            // The callback passed here is empty, so nothing runs in this activity
                            // when UpdateUtils invokes it.
                            updateUtils = UpdateUtils(this@SetActivity) {

                            }
                        updateUtils?.updatePatch()
                    }
                    //有新版本且要求强制更新
                    if (1000010 < update.getVersionNum() && update.forciblyUpdate == 1) {
                        Downloader.finishDownloadApk = false //需要强制更新，下载之前先重置为false
                        if (updateUtils == null)
                            updateUtils = UpdateUtils(this@SetActivity) {

                            }
                        // The whole Update object is handed over, so UpdateUtils reads the
                        // download details itself.
                        updateUtils?.getUpdate(update)
                    }
                }
            }
        })

    }

    /**
     * Holds the last successful certification result; a later failed request leaves the earlier
     * value in place.
     */
    private var certifyResultBean: CertifyResultBean? = null
    private fun getCertifyState() {
        // Visitors skip the request, and the row keeps its layout text.
        if (!UserUtil.isLogin()) return
        CertifyApi.getInstance().certifyResult
                .`as`(RxUtil.bindLifecycle<CertifyResultBean>(this))
                .subscribe(object : HttpObserver<CertifyResultBean>() {
                    override fun onError(e: HttpErrorException) {
                        // Only error code 0 marks the row as not certified; any other error leaves
                        // the text unchanged.
                        if (e.code == 0) {
                            findViewById<BarView>(R.id.certifyBar).rightText = getString(R.string.not_certification)
                        }
                    }

                    override fun onSuccess(bean: CertifyResultBean) {
                        certifyResultBean = bean
                        when (certifyResultBean?.auditStatus) { //认证状态(1:审核中 2:审核成功 3:审核失败)
                            1 -> {
                                findViewById<BarView>(R.id.certifyBar).rightText = getString(R.string.audit_certification)
                            }
                            2 -> {
                                findViewById<BarView>(R.id.certifyBar).rightText = getString(R.string.already_certification)
                                // Only the success status is saved to UserUtil; the other statuses
                                // do not reset a value stored earlier.
                                UserUtil.setUserVerifiedStatus(2)
                            }
                            3 -> {
                                findViewById<BarView>(R.id.certifyBar).rightText = getString(R.string.certification_failure)
                            }
                            else -> {
                                findViewById<BarView>(R.id.certifyBar).rightText = getString(R.string.not_certification)
                            }
                        }
                    }
                })
    }

    /**
     * Delivered on the main thread because the handler builds and shows a dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updatePatchProgress(entity: BuglyEntity) {
        // Status 2 is the only one acted on; every other value is ignored.
        when (entity.pathStatus) {
            2 -> {
                LogUtil.i("Sophix", "热更新补丁成功 Set")
                (ActivityManager.getInstance().topActivity as AppCompatActivity).let { PatchDialog(it).showDialog() }
            }
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Checked maps to 1 and unchecked to 2, while initView passes 0.
        setOpenLiveNotifyStatus(if (isChecked) 1 else 2)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the registration made in initView so events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this)
    }
}
