/*
 * Renders a public-screen row that invites the viewer to follow the anchor, ending in an inline
 * follow button that sends the follow request when tapped. convert formats the anchor's nickname
 * into the text and appends a tail of three spaces and one character. It then lays spans over that
 * tail: the button image on the last space, a colour over the final character, and one click
 * target across the last three characters. The button image loads asynchronously and asks the
 * adapter to redraw this row. After a successful follow, the row removes itself from the adapter
 * and posts the new follow state over EventBus.
 */
package com.live.voice_room.bussness.live.view.widget.publicscreen.binder

import android.graphics.Color
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.CustomLinkMovementMethod
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.imresult.AttentionAnchorButton
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.widget.publicscreen.LiveBaseBinder
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import com.live.voice_room.common.widget.span.AttentionButtonSpan
import com.live.voice_room.common.widget.span.BitmapSpanListener
import com.live.voice_room.event.AttentionBus
import com.live.voice_room.util.UserUtil

import org.greenrobot.eventbus.EventBus

/**
 * Description:  关注主播按钮
 */
class LiveAttentionAnchorButtonBinder : LiveBaseBinder<AttentionAnchorButton>() {
    override fun getLayoutId(): Int {
        return R.layout.widget_live_public_screen_item
    }


    override fun convert(holder: BaseViewHolder, data: AttentionAnchorButton) {
        // The layout is shared with messages that show an avatar, so the avatar is hidden on every
        // bind.
        holder.getView<ImageView>(com.chunfeng.live.cavs.R.id.userImg).visibility = View.GONE
        val txtInfo = holder.getView<TextView>(R.id.commentTv)   //直接获取commentTv
        txtInfo.setLineSpacing(ViewUtil.dip2px(7f).toFloat(), 1f)
        val tvStr = context.getString(
            R.string.attention_anchor_info,
            data.anchorNickname
        ) + "   占"
        val tvSpan = SpannableString(tvStr)

        // The button span covers only the second-to-last character, which is a space. For example,
        // if the formatted string is 10 characters, tvStr is 14 long and the button sits on index
        // 12.
        setSpanAny(
            tvSpan,
            AttentionButtonSpan(
                context,
                data.anchorHeaderSrc!!,
                object : BitmapSpanListener {
                    // A failed load leaves the row as it was drawn; only a successful load
                    // triggers a redraw.
                    override fun onLoading(isSuccess: Boolean) {
                        if (isSuccess) {
                            adapter ?: return
                            val itemPosition = adapter.data.indexOf(data)
                            // The image loads asynchronously, so the row is redrawn once it
                            // arrives. indexOf gives -1 when the item has already been removed.
                            if (itemPosition >= 0) {
                                // Any exception from the notify call is printed and swallowed, so
                                // it never escapes the image callback.
                                try {
                                    adapter.notifyItemChanged(itemPosition)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                }),
            tvSpan.length - 2,
            tvSpan.length - 1
        )
        setSpanColor(
            tvSpan,
            Color.parseColor("#00000000"),
            tvSpan.length - 1,
            tvSpan.length
        ) //处理成透明
        // In the 14-character example this covers indices 11 to 14, so taps on the spaces before
        // the button also count. A tap acts only after UserUtil.isLoginToDialog returns true.
        setSpanAny(tvSpan, object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (UserUtil.isLoginToDialog()) {
                    attentionAnchor(data)
                }
            }

            // The empty override keeps ClickableSpan's default link colour and underline off the
            // tail.
            override fun updateDrawState(ds: TextPaint) {

            }

        }, tvSpan.length - 3, tvSpan.length)
        txtInfo.text = tvSpan
        txtInfo.setTextColor(ContextCompat.getColor(context, R.color.common_screen_main_color))
        // Without a link movement method, the ClickableSpan would not receive taps.
        txtInfo.movementMethod = CustomLinkMovementMethod.getInstance()
    }

    /**
     * data.anchorId must be non-null, because !! throws otherwise. The request is tied to the
     * current room id from LiveRoomManager.
     */
    private fun attentionAnchor(data: AttentionAnchorButton) {
        UserApi.instance.addAttention(
            data.anchorId!!,
            LiveRoomManager.getInstance().roomId
        )
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<Any>() {
                // On error, the server message is shown as a toast and the row stays in place, so
                // the button can be tapped again.
                override fun onError(e: HttpErrorException) {
                    ToastUtil.showMsg(e.message)
                }

                override fun onSuccess(t: Any) {
                    ToastUtil.showMsgCenter(R.string.attention_success)
                    // Removing the item takes the prompt off the screen. The event then carries
                    // the anchor id with true for any AttentionBus subscriber.
                    adapter.remove(data)
                    EventBus.getDefault().post(AttentionBus(data.anchorId!!, true))
                }
            })
    }

}
