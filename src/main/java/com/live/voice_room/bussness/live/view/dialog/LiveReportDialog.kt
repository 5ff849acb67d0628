/*
 * Bottom popup listing eight report reasons for a user; picking one sends a report with that
 * reason's id and the stored user id, then closes. showDialog refuses to open for the logged-in
 * user's own id and sets userId before showing. onCreate adds one centered, 58 dp tall TextView
 * per Item to linearLayout, and the cancel view closes without reporting. Success and failure of
 * the request both close the popup and show the same thank-you toast.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.shape.widget.HLinearLayout
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import com.live.voice_room.util.UserUtil
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView

class LiveReportDialog(context: Context) : BottomPopupView(context), View.OnClickListener {
    /**
     * Filled in onCreate from getItemHandler and read only there, to build the rows.
     */
    private lateinit var itemList: MutableList<Item>
    /**
     * Id of the user being reported; 0 unless showDialog sets it before the popup is shown.
     */
    private var userId: Long = 0
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_list
    }

    override fun onCreate() {
        super.onCreate()
        itemList = getItemHandler()
        findViewById<HTextView>(R.id.cancelTv).setOnClickListener(this)
        // One layout params object is shared by every row: full width and 58 dp tall.
        val linearParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dip2px(58F))
        linearParams.gravity = Gravity.CENTER
        itemList.forEach { item ->
            val tv = TextView(context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
                text = item.value
                gravity = Gravity.CENTER
                setTextColor(item.color)
                // dismiss runs right after the request is started, without waiting for its result.
                setOnClickListener {
                    onPositionClick(item.id)
                    dismiss()
                }
            }
            findViewById<HLinearLayout>(R.id.linearLayout).addView(tv, linearParams)
        }
    }

    /**
     * Only cancelTv is given this listener; a match closes the popup without sending a report.
     */
    override fun onClick(v: View) {
        if (v.id == com.chunfeng.live.cavs.R.id.cancelTv) {
            dismiss()
        }
    }

    /**
     * Receives the Item id (1 to 8), not the row index, and passes it on unchanged as the report
     * type.
     */
    private fun onPositionClick(position: Int) {
        commitReport(position)
    }

    private fun commitReport(type: Int) {
        // The request is bound to the lifecycle through RxUtil.bindLifecycle, and error display is
        // turned off in the builder, so a failure shows only the toast below.
        val proxy = UserApi.getInstance().userReport(userId, type).`as`(RxUtil.bindLifecycle())
        val builder = HttpObserver.Builder().setShowError(false)
        proxy.subscribe(object : HttpObserver<Any>(builder) {
            // Error and success act the same way: close and show the thank-you message, so the
            // user sees no difference between the two outcomes.
            override fun onError(e: HttpErrorException) {
                dismiss()
                ToastUtil.showMsg(context.getString(R.string.think_feedback))
            }

            override fun onSuccess(data: Any) {
                dismiss()
                ToastUtil.showMsg(context.getString(R.string.think_feedback))
            }
        })
    }


    /**
     * Ids 1 to 8 each pair with the strings report_1 to report_8 and share one main text color;
     * the id is the type that commitReport sends.
     */
    private fun getItemHandler(): MutableList<Item> {
        return mutableListOf(
            Item(
                1, context.getString(R.string.report_1),
                ContextCompat.getColor(context, R.color.common_tv_main1_color)
            ),
            Item(
                2, context.getString(R.string.report_2),
                ContextCompat.getColor(context, R.color.common_tv_main1_color)
            ),
            Item(
                3, context.getString(R.string.report_3),
                ContextCompat.getColor(context, R.color.common_tv_main1_color)
            ),
            Item(
                4, context.getString(R.string.report_4),
                ContextCompat.getColor(context, R.color.common_tv_main1_color)
            ),
            Item(
                5, context.getString(R.string.report_5),
                ContextCompat.getColor(context, R.color.common_tv_main1_color)
            ),
            Item(
                6, context.getString(R.string.report_6),
                ContextCompat.getColor(context, R.color.common_tv_main1_color)
            ),
            Item(
                7, context.getString(R.string.report_7),
                ContextCompat.getColor(context, R.color.common_tv_main1_color)
            ),
            Item(
                8, context.getString(R.string.report_8),
                ContextCompat.getColor(context, R.color.common_tv_main1_color)
            )
        )
    }

    companion object {
        fun showDialog(context: Context, userId: Long) {
            // Reporting oneself is blocked: when the id equals the logged-in user's id, no popup
            // is created.
            if (userId == UserUtil.getUserId()) {
                return
            }
            // userId is assigned before show, so the rows built in onCreate report the right user.
            val dialog = LiveReportDialog(context).apply {
                this.userId = userId
            }
            // Touching outside the popup closes it without sending a report.
            val popupView: BasePopupView = XPopup.Builder(context)
                .dismissOnTouchOutside(true)
                .asCustom(dialog)
            popupView.show()
        }
    }

    /**
     * One report reason: the id sent as the report type, the row text and its text color.
     */
    data class Item(
        var id: Int,
        var value: String,
        var color: Int
    )
}
