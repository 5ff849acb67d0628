/*
 * Full-screen popup shown to the host when a live stream ends; it fetches the room's statistics
 * and switches between loading, error and result panels. showDialog stores the room id before
 * XPopup shows the view, and onCreate then registers with EventBus and starts the first request.
 * getData always moves to the loading panel before getDataReq, whose observer moves to the result
 * or error panel. While registered, sticky LiveBanIM events open a ban tip dialog; dismiss and the
 * back button both clear all sticky events and unregister.
 */
package com.live.voice_room.bussness.live.view.dialog.finish

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.privador.library.ActivityManager
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.bussness.live.LiveEngine
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.LiveBanIM
import com.live.voice_room.bussness.live.data.bean.LiveStatisticsBean
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.live.view.dialog.AnchorBanTipDialog
import com.live.voice_room.common.CommonDateFormatUtil
import com.live.voice_room.util.Utils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.FullScreenPopupView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *    desc   :关播弹框
 */
class LiveAnchorFinishDialog(context: Context) : FullScreenPopupView(context) {
    /*数据*/
    private var roomId: Long = 0

    override fun getImplLayoutId(): Int {
        return R.layout.widget_live_video_anchor_finish
    }

    /*****************************************生命周期方法***************************************/
    override fun onCreate() {
        super.onCreate()

        // Registering here delivers any LiveBanIM already posted as sticky straight to
        // anchorBanTip, so a ban notice sent before the popup opened still shows.
        EventBus.getDefault().register(this)
        showAnchorFinish()
    }

    override fun dismiss() {
        // Removes every sticky event on the default bus, not only LiveBanIM, before unregistering,
        // so a later subscriber does not replay them.
        EventBus.getDefault().removeAllStickyEvents()
        EventBus.getDefault().unregister(this)
        super.dismiss()
    }

    /**
     * Runs on the main thread because it opens another dialog from the received event.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun anchorBanTip(banTip: LiveBanIM) {
        AnchorBanTipDialog.show(context, banTip)
    }

    /*****************************************初始化组件***************************************/
    /**显示关播界面*/
    private fun showAnchorFinish() {
        visibility = View.VISIBLE
        // The retry button on the error panel returns to the loading state and sends the request
        // again.
        findViewById<HTextView>(R.id.tryLoadTv).setOnClickListener {
            showLoading()
            getData()
        }

        // Leaving tears down the live engine and closes LiveNewActivity, then clears sticky events
        // and unregisters the same way dismiss does.
        findViewById<HTextView>(R.id.backTv).setOnClickListener {
            LiveEngine.getInstance().onDestroy()
            ActivityManager.getInstance().finishActivity(LiveNewActivity::class.java)
            EventBus.getDefault().removeAllStickyEvents()
            EventBus.getDefault().unregister(this)
        }

        getData()
    }

    /**获取统计数据*/
    private fun getData() {
        showLoading()
        getDataReq()
    }

    /**显示加载中*/
    private fun showLoading() {
        findViewById<LinearLayout>(R.id.loadingLayout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.errorLayout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.statisticsView).visibility = View.GONE
    }

    /**显示失败*/
    private fun showError() {
        findViewById<LinearLayout>(R.id.loadingLayout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.errorLayout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.statisticsView).visibility = View.GONE
    }

    /**显示结果*/
    private fun showResult(bean: LiveStatisticsBean) {
        findViewById<LinearLayout>(R.id.loadingLayout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.errorLayout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.statisticsView).visibility = View.VISIBLE

        // liveDuration is multiplied by 1000 before formatting, so a value of 90 reaches the
        // formatter as 90000.
        findViewById<TextView>(R.id.playerTimeTv).text =
            CommonDateFormatUtil.getHMSFormat(bean.liveDuration * 1000)
        findViewById<TextView>(R.id.witchNumTv).text = bean.popularity.toString()
        findViewById<TextView>(R.id.currencyTv).text = Utils.getFormatNumber(bean.incomeExcDiamondNum.toString())
        findViewById<TextView>(R.id.attentionTv).text = bean.attentionCount.toString()
    }

    /**************************************************接口请求**********************************************************/
    private fun getDataReq() {
        // With the safe calls, a null return from roomStatisticsBean sends no request and leaves
        // the loading panel showing.
        LiveApi.getInstance().roomStatisticsBean(roomId.toString())
            ?.`as`(RxUtil.bindLifecycle())
            ?.subscribe(object : HttpObserver<LiveStatisticsBean>() {
                override fun onSuccess(t: LiveStatisticsBean) {
                    showResult(t)
                }

                override fun onError(e: HttpErrorException) {
                    showError()
                }
            })
    }

    companion object {
        fun showDialog(context: Context, roomId: Long) {
            LiveAnchorFinishDialog(context).apply {
                // Assigned before the popup is shown, so the first request in onCreate uses this
                // id rather than the default 0.
                this.roomId = roomId
            }.run {
                // Back press and outside taps are disabled, so only the back button's actions end
                // this screen.
                XPopup.Builder(context)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asCustom(this)
                    .show()
            }
        }
    }
}
