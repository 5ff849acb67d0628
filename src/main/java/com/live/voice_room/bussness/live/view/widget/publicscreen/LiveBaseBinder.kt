/*
 * Base item binder for public-screen message rows in a multi-type adapter. Subclasses override the
 * layout and convert, then use the protected helpers. One helper builds a message text with badge
 * spans in front of a coloured nickname. Others wire nickname clicks and long presses. Every user
 * action leaves through itemListener, which the owning screen must set; while it is null, clicks
 * and long presses are swallowed silently.
 */
package com.live.voice_room.bussness.live.view.widget.publicscreen

import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.binder.QuickItemBinder
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.widget.setSpanAny
import com.privador.library.widget.setSpanColor
import com.live.voice_room.R
import com.live.voice_room.bussness.user.userInfo.data.bean.Medal
import com.live.voice_room.common.widget.span.SpanUtil
import com.live.voice_room.util.UserUtil

open class LiveBaseBinder<T :Any?> : QuickItemBinder<T>() {

     fun getItemListener(): LivePublicScreenView.OnItemBinderActionListener? = itemListener
     fun setItemListener(v: LivePublicScreenView.OnItemBinderActionListener?) { itemListener = v }
     /**
      * The JvmName renames keep the property's generated accessors from clashing with the explicit
      * getItemListener and setItemListener functions above on the JVM.
      */
     @get:JvmName("itemListenerValue") @set:JvmName("itemListenerSetValue")
     var itemListener: LivePublicScreenView.OnItemBinderActionListener? = null

    /**
     * The base binds no layout and nothing in convert; a subclass that shows a row overrides both.
     */
    override fun getLayoutId(): Int = 0

    override fun convert(holder: BaseViewHolder, data: T) {}

    /**
     * Unlike Clickable, this reports the click without the login check.
     */
    protected fun headViewClick(userId: Long, targetIsManager: String) {
        itemListener?.clickUser(userId, targetIsManager)
    }

    inner class Clickable(private val userId: Long, private val targetIsManager: String) :
        ClickableSpan() {

        override fun onClick(v: View) {
            // The click is reported only when isLoginToDialog returns true.
            if (UserUtil.isLoginToDialog())
                itemListener?.clickUser(userId, targetIsManager)

        }

        override fun updateDrawState(ds: TextPaint) {
            // Leave the text unstyled (no link color or underline)
        }
    }

    inner class OnClickLongTa constructor(private var sendUserId: Long, private var nickname: String) :
        View.OnLongClickListener {

        override fun onLongClick(v: View?): Boolean {
            itemListener?.longClickUser(sendUserId, nickname)
            // Returning true consumes the long press, so no normal click follows it.
            return true
        }

    }

    /**
     * Builds the text as one placeholder character per badge span, then the nickname, then the
     * message. Example: two spans, nickName "Ann" and mess ": hi" give "**Ann: hi"; the spans
     * cover [0,1) and [1,2), and "Ann" at 2..5 gets the main screen colour.
     */
    protected fun getCommonSpannable(
        nickName: String,
        mess: String,
        wealth: Int,
        charmLevel: Int,
        isGuardianSpan: Boolean,
        isOtherMedal: Boolean,
        userMedal: Medal?,
        isOnlyNoble: Boolean = false,
        platformLevel:Int = 0
    ): SpannableString {
        val sb = StringBuffer(nickName + mess)
        val spanList: List<Any> = SpanUtil.getListCommonSpannableList(
            context,
            userMedal,
            wealth,
            charmLevel,
            isGuardianSpan,
            isOtherMedal,
            isOnlyNoble,
            platformLevel
        )
        for (i in spanList) {
            // Every insert goes at index 0, so the first spanList.size characters are all
            // placeholders and span i can sit on character i.
            sb.insert(0, "*")
        }
        val ss = SpannableString(sb)
        var i = 0
        val len = spanList.size
        while (i < len) {
            setSpanAny(ss, spanList[i], i, i + 1)
            i++
        }
        // This takes the first match; nickName was placed directly after the placeholders, so the
        // match lies at index spanList.size at the latest.
        val nickNameIndex = ss.indexOf(nickName)
        if (nickNameIndex >= 0)
            setSpanColor(
                ss,
                ContextCompat.getColor(context, R.color.common_screen_main_color),
                nickNameIndex,
                nickNameIndex + nickName.length
            )

        return ss
    }

    /**
     * Raw X of the latest ACTION_DOWN on any view wired by this binder, read when the long press
     * fires.
     */
    private var onLongClickX: Float = 0f
    protected fun handleOnLongClickView(
        itemView: View?,
        clickView: View?,
        mess: String,
        sendUserId: Long,
        nickName: String
    ) {
        // Logged-out users get no wiring here, so listeners already set on a recycled clickView
        // stay in place.
        if (!UserUtil.isLogin()) return
        if (itemView != null && sendUserId != UserUtil.getUserId()) {
            // Returning false lets the event carry on to the view's normal handling, including
            // long-press detection.
            clickView?.setOnTouchListener { v, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        onLongClickX = event.rawX
                    }
                }
                false
            }
            clickView?.setOnLongClickListener {
                itemView?.let {
                    itemListener?.showCopyDialog(onLongClickX, itemView, mess, sendUserId, nickName)
                    return@setOnLongClickListener true
                }
                false
            }
        } else {
            // For the user's own messages or a null itemView, the long press is consumed with no
            // action; this replaces any earlier listener on the reused view.
            clickView?.setOnLongClickListener {
                true
            }
        }
    }


    /**
     * Thin wrappers over the library extension functions, which take nullable span bounds.
     */
    protected fun setSpanColor(ss: SpannableString, color: Int, start: Int?, end: Int?) =
        ss.setSpanColor(color, start, end)

    protected fun setSpanAny(ss: SpannableString, any: Any?, start: Int?, end: Int?) =
        ss.setSpanAny(any, start, end)
}
