/*
 * A bottom popup action menu for another user's profile, built row by row in code rather than from
 * an adapter. showDialog sets the target user, follow state and listener on a new instance before
 * showing it, so onCreate can read them when it builds the first menu. Tapping report swaps the
 * rows for a list of report reasons. Block and every report reason go through the same userReport
 * request, with the item id as its type. Unfollow goes through cancelAttention and notifies both
 * the EventBus and the caller's listener.
 */
package com.live.voice_room.bussness.user.userInfo.dialog

import android.content.Context
import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import com.live.voice_room.event.AttentionBus
import com.live.voice_room.util.UserUtil
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import org.greenrobot.eventbus.EventBus

class UserMenuDialog(context: Context) : BottomPopupView(context), View.OnClickListener {
    data class Item(var id: Int, var value: String, var color: Int, var drawableResource: Int)

    companion object {
        /**
         * Returns without showing anything when the target is the logged-in user. The fields are
         * assigned inside apply before show(), so they are already set when onCreate runs.
         */
        fun showDialog(context: Context, userId: Long, isAttention: Boolean, listener: OnActionListener) {
            // 不对自己显示菜单
            if (userId == UserUtil.getUserId()) return
            XPopup.Builder(context).dismissOnTouchOutside(true)
                    .asCustom(UserMenuDialog(context).apply {
                        this.userId = userId
                        this.isAttention = isAttention
                        this.listener = listener
                    }).show()
        }
    }

    /**
     * These defaults are only placeholders until showDialog overwrites them; userId is the user
     * every request in this dialog acts on.
     */
    private var userId = 0L
    private var isAttention = false
    /**
     * Holds the main menu items after onCreate and is replaced by the report reasons once the
     * report row is tapped.
     */
    private lateinit var itemList: List<Item>
    private var listener: OnActionListener? = null

    /**
     * 获取用户信息列表选项卡
     */
    private fun getUserItemHandler(): List<Item> {
        // The row count depends on follow state. For example, isAttention = true gives ids 1, 2, 3
        // (report, block, unfollow), while false gives only ids 1 and 2.
        val itemList = if (isAttention) mutableListOf(
                Item(1, context.getString(R.string.report), ContextCompat.getColor(context, R.color.color_text_white), R.mipmap.ic_menu_report),
                Item(2, context.getString(R.string.block), ContextCompat.getColor(context, R.color.color_text_white), R.mipmap.ic_menu_block),
                Item(3, context.getString(R.string.attention_cancel), ContextCompat.getColor(context, R.color.color_text_white), R.mipmap.ic_menu_cancel_attention)
        ) else mutableListOf(Item(1, context.getString(R.string.report), ContextCompat.getColor(context, R.color.color_text_white), R.mipmap.ic_menu_report)
                , Item(2, context.getString(R.string.block), ContextCompat.getColor(context, R.color.color_text_white), R.mipmap.ic_menu_block)
        )
        return itemList
    }

    /**
     * 获取举报原因列表选项卡
     */
    private fun getReportItemHandler(): List<Item> {
        // Ids 11 to 18 are sent unchanged as the report type. Their drawable is 0 because
        // showPortDialog never loads an icon.
        return mutableListOf(
                Item(11, context.getString(R.string.report_1), ContextCompat.getColor(context, R.color.color_text_white), 0),
                Item(12, context.getString(R.string.report_2), ContextCompat.getColor(context, R.color.color_text_white), 0),
                Item(13, context.getString(R.string.report_3), ContextCompat.getColor(context, R.color.color_text_white), 0),
                Item(14, context.getString(R.string.report_4), ContextCompat.getColor(context, R.color.color_text_white), 0),
                Item(15, context.getString(R.string.report_5), ContextCompat.getColor(context, R.color.color_text_white), 0),
                Item(16, context.getString(R.string.report_6), ContextCompat.getColor(context, R.color.color_text_white), 0),
                Item(17, context.getString(R.string.report_7), ContextCompat.getColor(context, R.color.color_text_white), 0),
                Item(18, context.getString(R.string.report_8), ContextCompat.getColor(context, R.color.color_text_white), 0)
        )
    }

    override fun getImplLayoutId(): Int {
        return R.layout.user_dialog_menu_list
    }

    override fun onCreate() {
        super.onCreate()
        // The main menu is built from the follow state that showDialog already set.
        itemList = getUserItemHandler()

        val cancelTv = findViewById<HTextView>(R.id.cancelTv)
        cancelTv.setOnClickListener(this)

        // MATCH_PARENT: each row fills the width at a fixed 48dp height.
        val linearParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtil.dip2px(48F))
        linearParams.gravity = Gravity.CENTER
        for (item in itemList) {
            val tv = TextView(context)
            //左上右下
            val dra = ContextCompat.getDrawable(context, item.drawableResource)!!
            // setCompoundDrawablesRelative draws with the bounds the drawable already has, so they
            // are set explicitly to its minimum size here.
            dra.setBounds(0, 0, dra.minimumWidth, dra.minimumHeight)
            tv.setCompoundDrawablesRelative(dra, null, null, null)
            // Tints the icon with the same colour as the text.
            tv.compoundDrawableTintList = ColorStateList.valueOf(item.color)
            tv.compoundDrawablePadding = ViewUtil.dip2px(16F)

            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            tv.text = item.value
            //设置tv 内容垂直居中
            tv.gravity = Gravity.CENTER_VERTICAL
            tv.setTextColor(item.color)
            tv.setOnClickListener {
                // Id 1 keeps the popup open and swaps its contents. Id 3 unfollows and closes at
                // once. Id 2 falls into else.
                when (item.id) {
                    1 -> showPortDialog()
                    3 -> {
                        onCancelAttention()
                        dismiss()
                    }
                    else -> {
                        // Reached only for id 2 (block). The popup is not closed here;
                        // commitReport closes it when the request finishes.
                        onPositionClick(item.id)
                    }
                }
            }
            findViewById<LinearLayout>(R.id.linearLayout).addView(tv, linearParams)
        }
    }

    private fun showPortDialog() {
        // Removes only the rows added to linearLayout, so cancelTv stays usable. Without this step
        // the reasons would be appended under the old menu.
        findViewById<LinearLayout>(R.id.linearLayout).removeAllViews()
        itemList = getReportItemHandler()
        val linearParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtil.dip2px(48F))
        linearParams.gravity = Gravity.CENTER
        for (item in itemList) {
            val tv = TextView(context)
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            tv.text = item.value
            //设置tv 内容水平居中
            tv.gravity = Gravity.CENTER
            tv.setTextColor(item.color)
            tv.setOnClickListener {
                // The popup closes right away. commitReport's callbacks call dismiss() again when
                // the response arrives.
                onPositionClick(item.id)
                dismiss()
            }
            findViewById<LinearLayout>(R.id.linearLayout).addView(tv, linearParams)
        }
    }


    override fun onClick(v: View) {
        when (v.id) {
            com.chunfeng.live.cavs.R.id.cancelTv -> {
                dismiss()
            }
        }
    }

    private fun onPositionClick(itemId: Int) {
        commitReport(itemId)
    }

    /**
     * 取消关注
     */
    private fun onCancelAttention() {
        // The popup was already dismissed by the click handler before this response arrives. A
        // failed request triggers no event or listener call.
        UserApi.getInstance().cancelAttention(userId).`as`(RxUtil.bindLifecycle())
                .subscribe(object : HttpObserver<Any>(HttpObserver.Builder()) {
                    override fun onSuccess(t: Any) {
                        // Posts the new follow state for userId so that other subscribers can
                        // update, then tells the caller.
                        EventBus.getDefault().post(AttentionBus(userId, false))
                        listener?.cancelAttentionSuccess()
                    }

                    override fun onError(e: HttpErrorException) {

                    }
                })
    }

    /**
     * 提交举报或切换黑名单
     */
    private fun commitReport(type: Int) {
        // type is 2 for block or 11–18 for a report reason. Both callbacks close the popup and
        // show a toast chosen by type: 2 gives the block message, and any other value gives the
        // feedback message.
        UserApi.getInstance().userReport(userId, type)
                .`as`(RxUtil.bindLifecycle())
                .subscribe(object : HttpObserver<Any>(HttpObserver.Builder().setShowError(false)) {
                    override fun onSuccess(t: Any) {
                        dismiss()
                        if (type == 2) {
                            ToastUtil.showMsg(context.getString(R.string.already_block))
                        } else {
                            ToastUtil.showMsg(context.getString(R.string.think_feedback))
                        }
                    }

                    override fun onError(e: HttpErrorException) {
                        dismiss()
                        if (type == 2) {
                            ToastUtil.showMsg(context.getString(R.string.already_block))
                        } else {
                            ToastUtil.showMsg(context.getString(R.string.think_feedback))
                        }
                    }
                })
    }

    /**
     * Implemented by the caller of showDialog. It is called only after a successful unfollow.
     */
    interface OnActionListener {
        fun cancelAttentionSuccess()
    }
}
