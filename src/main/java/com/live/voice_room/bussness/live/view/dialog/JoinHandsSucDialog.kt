/*
 * Shows a full-screen popup for a matched pair, with both avatars, both nicknames, the time, the
 * room id and a combined heart value, and lets the user save the card as an image or close it. On
 * creation it registers with EventBus and posts a storage-permission request, and the card is
 * filled in only when the matching response reaches permission. The companion keeps one shared
 * instance, so notices that arrive while it is alive are queued. Each close then shows the next
 * queued notice, and the popup is dismissed once the queue is empty. When permission is denied, a
 * five-second countdown closes the card on its own.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.privador.library.util.common.RTLUtils
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.widget.CustomLinkMovementMethod
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.shape.widget.HImageView
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.imresult.MarryPairNotice
import com.live.voice_room.event.LivePremissionReqBus
import com.live.voice_room.event.LivePremissionResBus
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.FullScreenPopupView
import com.lzy.imagepicker.util.BitmapUtil
import com.lzy.imagepicker.util.Utils

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Describe:牵手成功弹窗
 */
class JoinHandsSucDialog(
    context: Context,
    private val marryPairNotice: MarryPairNotice
) : FullScreenPopupView(context) {

    /**
     * Notices added by showDialog while the dialog already exists. The constructor's notice is not
     * stored here, because permission renders it first.
     */
    private var marryPairNoticeList = arrayListOf<MarryPairNotice>()
    /**
     * Countdown subscription. It is cancelled before a new countdown starts and again on dismiss.
     */
    private var mDisposable: Disposable? = null
    /**
     * Code sent with the permission request, so permission ignores responses that carry any other
     * code.
     */
    private val reqPermissionCode = 8001

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_join_hands_suc
    }

    override fun onCreate() {
        super.onCreate()
        // Registration comes before the post so the response can be received. It is undone in
        // onDismiss.
        EventBus.getDefault().register(this)
        EventBus.getDefault().post(
            LivePremissionReqBus(arrayOf(
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"
        ), reqPermissionCode)
        )
        // initView only wires the two buttons; the card's data is filled in later by permission.
        initView()
    }

    private fun addData(marryPairNotice: MarryPairNotice) {
        marryPairNoticeList.add(marryPairNotice)
    }

    private fun initView() {
        findViewById<HTextView>(R.id.tv_save).setClickNotDoubleListener {
            saveViewToGallery()
        }
        findViewById<HTextView>(R.id.tv_close).setClickNotDoubleListener {
            dismissWindow()
        }
    }

    /**
     * A null notice leaves every view as it was.
     */
    private fun setDataInfo(marryPairNotice: MarryPairNotice?) {
        if (marryPairNotice != null) {
            //获取男方sex 1为男
            var mSex = marryPairNotice.puSex
            findViewById<HImageView>(R.id.iv_man).isSelected = mSex == 1
            ImageUtil.loadCircleImg(
                context,
                findViewById<HImageView>(R.id.iv_man),
                marryPairNotice.puHeadimgUrl
            )
            findViewById<HImageView>(R.id.iv_woman).isSelected = marryPairNotice.pairSex == 1
            ImageUtil.loadCircleImg(
                context,
                findViewById<HImageView>(R.id.iv_woman),
                marryPairNotice.pairHeadimgUrl
            )
            findViewById<AppCompatTextView>(R.id.tv_time).text = Utils.transferLongToDate2(marryPairNotice.puTime, RTLUtils.isRTL())
            findViewById<AppCompatTextView>(R.id.tv_room_id).text =
                context.getString(R.string.str_room_id, marryPairNotice.roomId)
            var tvUserInfo = findViewById<AppCompatTextView>(R.id.tv_user_info)
            //昵称
            setUserNameSpan(
                tvUserInfo,
                marryPairNotice.puNickname,
                marryPairNotice.pairNickname
            )
            //心动值
            val presentHeartRate =
                (marryPairNotice.puHeartRate + marryPairNotice.pairHeartRate) / 10

            // Both heart values are added and the sum is divided by 10 to choose one of five
            // animations. For example, (300000 + 220000) / 10 = 52000 falls in 52000..131399 and
            // selects the second. Negative results and anything from 1000000 up go to the else
            // branch.
            when (presentHeartRate) {
                in 0..51999 -> {
                    startAnim("jycj1", 42)
                }
                in 52000..131399 -> {
                    startAnim("jycj2", 31)
                }
                in 131400..519999 -> {
                    startAnim("jycj3", 27)
                }
                in 520000..999999 -> {
                    startAnim("hlcj44", 37)
                }
                else -> {
                    startAnim("xqcjjj5", 72)
                }
            }
        }
    }

    private fun startAnim(flashName: String, endImgIndex: Int) {
    }

    /**
     * With queued notices, the same popup is reused. Its views are hidden, the oldest notice is
     * removed and rendered, then root, close and save are shown again. iv_end_bitmap_bg and
     * tv_room_id stay hidden. With an empty queue the popup is dismissed.
     */
    private fun dismissWindow() {
        if (marryPairNoticeList.isNotEmpty()) {
            findViewById<ConstraintLayout>(R.id.root_view_layout).visibility = View.GONE
            findViewById<HTextView>(R.id.tv_close).visibility = View.GONE
            findViewById<HTextView>(R.id.tv_save).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.iv_end_bitmap_bg).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tv_room_id).visibility = View.GONE
            var data = marryPairNoticeList.get(0)
            marryPairNoticeList.removeAt(0)
            setDataInfo(data)
            findViewById<ConstraintLayout>(R.id.root_view_layout).visibility = View.VISIBLE
            findViewById<HTextView>(R.id.tv_close).visibility = View.VISIBLE
            findViewById<HTextView>(R.id.tv_save).visibility = View.VISIBLE
        } else {
            dismiss()
        }
    }

    /**
     * Shows a countdown of time seconds on the close button, then calls dismissWindow. A time of
     * zero or less does nothing, and any running countdown is replaced.
     */
    private fun countDownCloseTime(time: Long) {
        if (time <= 0) {
            return
        }
        cancelCountDown()
        findViewById<HTextView>(R.id.tv_close).visibility = View.VISIBLE
        // interval emits 0, 1, 2 and so on, one per second starting now. take(1 + time) together
        // with the map time - tick yields time down to 0. For time 5 this shows 5, 4, 3, 2, 1, 0
        // over five seconds, and completion then runs dismissWindow on the main thread.
        mDisposable = Flowable.interval(0, 1, TimeUnit.SECONDS)
            .take(1 + time)
            .map { tick -> time - tick }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete { dismissWindow() }
            .subscribe(
                { secondsLeft -> setCloseTxt(secondsLeft) },
                { it.printStackTrace() }
            )
    }

    /**
     * Does nothing when no countdown exists or it is already disposed.
     */
    private fun cancelCountDown() {
        mDisposable?.run {
            if (!isDisposed) {
                dispose()
            }
        }
    }

    private fun setCloseTxt(time: Long) {
        findViewById<HTextView>(R.id.tv_close).text =
            context.getString(R.string.str_close_countdown_time, time)
    }

    /**
     * Clearing mWindow lets the next showDialog build a fresh instance. Stopping the countdown
     * keeps its completion from calling dismissWindow after dismissal, and the EventBus
     * registration from onCreate is released.
     */
    override fun onDismiss() {
        super.onDismiss()
        mWindow = null
        cancelCountDown()
        mDisposable = null
        EventBus.getDefault().unregister(this)
    }

    /**
     * Renders the root layout into a bitmap and saves it. A non-empty returned path counts as
     * success, after which the save button stops taking clicks; after a failure it stays clickable
     * so the user can try again.
     */
    private fun saveViewToGallery() {
            var saveViewToBitmap = BitmapUtil.view2Bitmap(findViewById<ConstraintLayout>(R.id.root_view_layout))
            var savePath = BitmapUtil.saveImageToGallery(context, saveViewToBitmap, "/vLive/localData/img")
            if (!TextUtils.isEmpty(savePath)) {
                findViewById<HTextView>(R.id.tv_save).isClickable = false
                ToastUtil.showMsg(context.getString((R.string.str_save_suc)))
            } else {
                ToastUtil.showMsg(context.getString((R.string.str_save_fail)))
            }
    }

    private fun setUserNameSpan(
        textView: AppCompatTextView,
        manNameStr: String,
        womanNameStr: String
    ) {
        // Estimates how many characters fit on one line: the screen width minus 70dp, divided by
        // the text size in pixels. For example, (1080 - 210) / 42 gives about 20 characters on a
        // 3x-density screen with 14sp text.
        var textViewWidth = ViewUtil.getScreenWidth() - ViewUtil.dip2px(70f)
        var mTextSize = textView.textSize;
        var maxTextNum = (textViewWidth / mTextSize).toInt()

        var lineStr = context.getString(R.string.str_join_hands_suc_user_info, manNameStr, womanNameStr)
        // When the one-line text is longer than that estimate, the second format string is used
        // with the same two names.
        var isLineFeed = lineStr.length > maxTextNum
        var spanStr: SpannableString? = null
        if (isLineFeed) {
            spanStr = SpannableString(context.getString(R.string.str_join_hands_suc_user_info2, manNameStr, womanNameStr))
        } else {
            spanStr = SpannableString(lineStr)
        }
        // Colours the first occurrence of each name. The positions are looked up in the final span
        // string, so they match whichever format was chosen.
        spanStr.setSpan(
            ForegroundColorSpan(Color.parseColor("#FF2450")),
            spanStr.indexOf(manNameStr),
            spanStr.indexOf(manNameStr) + manNameStr.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        var nextNamePos = spanStr.indexOf(womanNameStr)
        spanStr.setSpan(
            ForegroundColorSpan(Color.parseColor("#FF2450")),
            nextNamePos,
            nextNamePos + womanNameStr.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        textView.setText(spanStr)
        textView.movementMethod = CustomLinkMovementMethod.getInstance()
    }

    /**
     * Runs only for the response to the request posted in onCreate. It fills the card whether or
     * not permission was granted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun permission(livePermissionRes: LivePremissionResBus) {
        if (livePermissionRes.reqCode == reqPermissionCode) {
            setDataInfo(marryPairNotice)
            if (!livePermissionRes.isSuccess) {  //5秒关闭
                countDownCloseTime(5)
            }
        }
    }

    companion object {

        /**
         * Single shared instance. A non-null value means a dialog is alive and new notices are
         * queued into it.
         */
        private var mWindow: JoinHandsSucDialog? = null

        fun showDialog(context: Context?, marryPairNotice: MarryPairNotice) {
            if (context == null) {
                return
            }
            // The first notice creates the dialog. Later notices that arrive while it exists are
            // appended to its queue and shown one at a time as the user closes each card, and show
            // is called in both cases.
            if (mWindow == null) {
                mWindow = JoinHandsSucDialog(context, marryPairNotice)
            } else {
                mWindow?.addData(marryPairNotice)
            }
            XPopup.Builder(context)
                .dismissOnBackPressed(false)
                .hasShadowBg(false)
                .dismissOnTouchOutside(false)
                .asCustom(mWindow)
                .show()

        }
    }
}
