/*
 * Queues incoming broadcast messages and shows them one at a time as a styled line of text over a
 * looping alpha MP4 animation. addThousandMsg shows a message at once or queues it while
 * isShowAnim or isDelayWait is set. showViewInfo builds a placeholder string, lets the TextView
 * lay it out, then swaps in spans and picks the animation from the line count. Nothing in this
 * class calls startNextAnim, so the queue only advances when it is invoked: it clears the playing
 * flag and takes the head of the queue after 500 ms. onListener hears true when a message starts
 * and false 8 s later.
 */
package com.live.voice_room.bussness.live.view.widget

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.privador.library.util.common.NotClickDoubleUtil
import com.privador.library.util.common.RTLUtils
import com.privador.library.util.common.ViewUtil
import com.privador.library.widget.CustomLinkMovementMethod
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.setSpanAny
import com.privador.library.widget.setSpanColor
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.data.bean.ThousandMsgVo
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.dialog.UserInfoNewDialog
import com.live.voice_room.common.widget.Mp4AlphaPlayView
import com.live.voice_room.common.widget.span.SpanUtil
import com.live.voice_room.util.UserUtil

class ThousandMsgView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Messages waiting to be shown, oldest at index 0; showViewInfo puts a message back at index 0
     * if it arrives while another is playing.
     */
    private val thousandMsgList = ArrayList<ThousandMsgVo>()
    /**
     * Set by showViewInfo and cleared by startNextAnim or setAnimState(false); while true, new
     * messages are queued.
     */
    private var isShowAnim = false
    /**
     * True only during the 500 ms gap in startNextAnim, so a message arriving then is queued
     * instead of jumping ahead of older ones.
     */
    private var isDelayWait = false
    private var msgVo: ThousandMsgVo? = null
    private var onListener: OnActionListener? = null

    /**
     * 8000 ms after a message starts, the listener is told false; this timer is separate from the
     * MP4 playback.
     */
    private val animTime: Long = 8 * 1000
    /**
     * Line cap used both for the ellipsize budget and for choosing the animation variant.
     */
    private val maxLine: Int = 3

    init {
        inflate(context, R.layout.view_thousand_msg, this)

        // Tapping anywhere on the view opens the room of the message on screen, but only when
        // isLoginToDialog is true and the current user is not the anchor.
        setClickNotDoubleListener {
            if (msgVo != null && UserUtil.isLoginToDialog && !LiveRoomManager.getInstance().isAnchor) {
                LiveStartHelperNew.enterLiveActivity(context, LiveStartConfigBuilder().apply {
                    roomId = msgVo!!.roomId
                })
            }
        }

        // Mirrors the animation for right-to-left layouts so it lines up with the mirrored text.
        if (RTLUtils.isRTL()) {
            RTLUtils.setViewMirror(findViewById(R.id.mp4ThousandView))
        }
    }

    interface OnActionListener {
        fun onStartThousandViewAnim(isShow: Boolean)
    }

    fun setListener(onListener: OnActionListener) {
        this.onListener = onListener
    }

    /**
     * 压入消息数据
     */
    @Synchronized
    fun addThousandMsg(msgVo: ThousandMsgVo?) {
        if (msgVo == null) return

        // While a message plays or the gap is pending, the new one waits at the tail of the queue.
        if (isShowAnim || isDelayWait) {
            thousandMsgList.add(msgVo)
        } else {
            showViewInfo(msgVo)
        }
    }

    /**
     * 更新下一条
     */
    fun startNextAnim() {
        setAnimState(false)
        findViewById<Mp4AlphaPlayView>(R.id.mp4ThousandView).stopPlay()

        if (thousandMsgList.isEmpty()) {
            return
        }

        isDelayWait = true
        postDelayed({
            isDelayWait = false
            // Rechecked after the delay because a message may have started during the wait.
            if (!isShowAnim && thousandMsgList.isNotEmpty()) {
                val firstMsgVo = thousandMsgList[0]
                thousandMsgList.removeAt(0)
                showViewInfo(firstMsgVo)
            }
        }, 500)
    }

    /**
     * 设置播放状态
     */
    fun setAnimState(isShowAnim: Boolean) {
        this.isShowAnim = isShowAnim
    }

    /**
     * 当前显示的消息
     */
    fun getNowMsgVo(): ThousandMsgVo? {
        return msgVo
    }

    /**
     * Guard for a call that arrives while playing: the message goes back to the front so it is the
     * next one shown.
     */
    private fun showViewInfo(msgVo: ThousandMsgVo) {
        if (isShowAnim) {
            // 正在播放
            thousandMsgList.add(0, msgVo)
            return
        }
        this.msgVo = msgVo
        setAnimState(true)

        // 在等级前面插入占位空格，后面插入等级图标的占位符
        val sbAll = StringBuffer("    ")
        // offsetPos is 4, the index where the first level-icon placeholder goes after the four
        // leading spaces.
        val offsetPos = sbAll.length

        // 等级表情
        val replacementSpanList = SpanUtil.getListCommonSpannableList(
            context, null, msgVo.wealthLevel, 0,
            false,
            false,
            false
        )
        // One '*' per icon span; with two spans the prefix becomes "    **", so replacementLength
        // is 6 and the nickname starts at index 6.
        replacementSpanList.forEach { _ ->
            sbAll.insert(offsetPos, "*")
        }

        val replacementLength = sbAll.length

        // 拼接昵称和内容
        sbAll.append("${msgVo.nickname}：")
        // Newlines are dropped so the content does not add lines of its own, which would throw off
        // the line count.
        val msgContent = if (msgVo.content.contains("\n")) {
            msgVo.content.filter { it.toString() != "\n" }
        } else {
            msgVo.content
        }
        sbAll.append(msgContent)

        var placeStr = ""
        val isAnchor = LiveRoomManager.getInstance().isAnchor
        val goLookStr = context.getString(R.string.str_go_look)
        val goLookLength = goLookStr.length
        // Non-anchors get two spaces plus one '*' per character of goLookStr, so the first layout
        // reserves room for that text; a four-character goLookStr adds "  ****".
        if (!isAnchor) {
            if (goLookLength > 0) {
                for (i in 1..goLookLength) {
                    placeStr = "$placeStr*"
                }
            }
            sbAll.append("  $placeStr")
        }

        // 给TextView设置文本
        findViewById<AppCompatTextView>(R.id.tv_msg_content).text = sbAll
        // lineCount is only known after layout, so truncation and spans are applied in a layout
        // listener that runs once.
        findViewById<AppCompatTextView>(R.id.tv_msg_content).viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                findViewById<AppCompatTextView>(R.id.tv_msg_content).viewTreeObserver.removeOnGlobalLayoutListener(this)

                var content: SpannableString
                val mReplacementSpanSize: Int = replacementSpanList.size
                var mLineCount = findViewById<AppCompatTextView>(R.id.tv_msg_content).lineCount
                if (mLineCount >= maxLine) {
                    val mPaint: TextPaint = findViewById<AppCompatTextView>(R.id.tv_msg_content).getPaint()
                    val paddingLeft: Int = findViewById<AppCompatTextView>(R.id.tv_msg_content).getPaddingStart()
                    val paddingRight: Int = findViewById<AppCompatTextView>(R.id.tv_msg_content).getPaddingEnd()
                    // Width kept back for the trailing text: 105 dp when level icons are present,
                    // 65 dp otherwise.
                    val moreText: Int =
                        ViewUtil.dip2px(if (mReplacementSpanSize > 0) (80 + 25).toFloat() else 65f)
                    // Budget covers all three lines at once; with a 300 px content width and a 130
                    // px reserve it is 300*3-130 = 770 px, and ellipsize cuts sbAll to fit.
                    val availableTextWidth: Int =
                        (findViewById<AppCompatTextView>(R.id.tv_msg_content).getWidth() - paddingLeft - paddingRight) * maxLine - moreText
                    val ellipsize: CharSequence = TextUtils.ellipsize(sbAll, mPaint, availableTextWidth.toFloat(), TextUtils.TruncateAt.END)

                    var ellipsizeStr: String = ellipsize.toString()
                    if (!isAnchor) {
                        // Trailing '*' placeholders cut by the ellipsis are removed, keeping the
                        // ellipsis if present, so goLookStr can be appended whole at the end.
                        if (ellipsizeStr.contains("*")) {
                            // 截取
                            if (ellipsizeStr.endsWith("*")) {
                                while (ellipsizeStr.endsWith("*")) {
                                    ellipsizeStr =
                                        ellipsizeStr.subSequence(0, ellipsizeStr.length - 1).toString()
                                }
                            } else if (ellipsizeStr.endsWith("*\u2026")) {
                                while (ellipsizeStr.endsWith("*\u2026")) {
                                    ellipsizeStr =
                                        ellipsizeStr.subSequence(0, ellipsizeStr.length - 2)
                                            .toString() + "\u2026"
                                }
                            }
                        }
                    }

                    content = if (!isAnchor) {
                        SpannableString(ellipsizeStr + goLookStr)
                    } else {
                        SpannableString(ellipsizeStr)
                    }
                } else {
                    var contentStr = sbAll.toString()
                    if (!isAnchor) {
                        // The placeholder suffix and goLookStr have the same length, so the
                        // offsets used for the spans below still match.
                        if (placeStr.isNotEmpty() && contentStr.endsWith(placeStr)) {
                            contentStr = contentStr.removeSuffix(placeStr) + goLookStr
                        }
                    }
                    content = SpannableString(contentStr)
                }

                // 表情设置
                if (mReplacementSpanSize > 0) {
                    for (spanIndex in 0 until mReplacementSpanSize) {
                        // Icon span i covers the single placeholder character at offsetPos+i.
                        content.setSpanAny(
                            replacementSpanList[spanIndex],
                            offsetPos + spanIndex,
                            spanIndex + 1 + offsetPos
                        )
                    }
                }

                // 昵称颜色
                content.setSpanColor(
                    if (msgVo.numId != msgVo.userId) ContextCompat.getColor(
                        context,
                        R.color.color_feature_2
                    ) else ContextCompat.getColor(context, R.color.common_screen_main_color),
                    replacementLength,
                    msgVo.nickname.length + 1 + replacementLength
                )
                // 昵称点击事件
                content.setSpanAny(object : ClickableSpan() {
                    // Nickname tap opens the user's profile dialog, ignoring fast double taps, the
                    // current user's own id and id 0.
                    override fun onClick(widget: View) {
                        if (NotClickDoubleUtil.isFastDoubleClick()) return
                        if (UserUtil.isLoginToDialog && msgVo.userId != UserUtil.userId && msgVo.userId != 0L) {
                            UserInfoNewDialog.showDialog(context, msgVo.userId, false)
                        }
                    }

                    // Left empty so the clickable span adds no underline or link color and the
                    // nickname color span shows through.
                    override fun updateDrawState(ds: TextPaint) {
                    }
                }, replacementLength, msgVo.nickname.length + replacementLength)

                if (!isAnchor) {
                    // Tints the last goLookLength characters, which in both branches above are
                    // goLookStr.
                    content.setSpanColor(
                        Color.parseColor("#B19CFE"),
                        content.length - goLookLength,
                        content.length
                    )
                }
                // 给TextView设置文本
                findViewById<AppCompatTextView>(R.id.tv_msg_content).text = content
                // 开始响应点击事件
                findViewById<AppCompatTextView>(R.id.tv_msg_content).setMovementMethod(CustomLinkMovementMethod.getInstance())

                // Counts above the cap use the three-line animation, the same one chosen for any
                // count of 3 or more.
                if (mLineCount > maxLine) {
                    mLineCount = maxLine
                }

                startMp4(mLineCount)
            }
        })

        // 通知动画开始
        onListener?.onStartThousandViewAnim(true)
        // 动画时长结束后通知
        postDelayed({ onListener?.onStartThousandViewAnim(false) }, animTime)
    }

    /**
     * Waits 30 ms after the spanned text is set, then reads lineCount again, because icon spans
     * and the swapped suffix can change wrapping. A positive new count that differs from
     * mLineCount wins; otherwise mLineCount is used. A count of 1 or 2 picks the matching variant,
     * and any other count picks the third.
     */
    private fun startMp4(mLineCount: Int) {
        // 获取到文本显示后 获取行数 做不同回显
        findViewById<AppCompatTextView>(R.id.tv_msg_content).postDelayed({
            // Skips playback if the text view can no longer be found when the delayed task runs.
            if (findViewById<AppCompatTextView>(R.id.tv_msg_content) == null) return@postDelayed

            val newLineCount = findViewById<AppCompatTextView>(R.id.tv_msg_content).lineCount
            val nowLineCount = if (newLineCount > 0 && newLineCount != mLineCount) {
                newLineCount
            } else {
                mLineCount
            }

            val mp4Url = when (nowLineCount) {
                1 -> {
                    "https://img.media.example/himg/gift/qlcy/qianlichuanyin-1.mp4.zip"
                }
                2 -> {
                    "https://img.media.example/himg/gift/qlcy/qianlichuanyin-2.mp4.zip"
                }
                else -> {
                    "https://img.media.example/himg/gift/qlcy/qianlichuanyin-3.mp4.zip"
                }
            }

            findViewById<Mp4AlphaPlayView>(R.id.mp4ThousandView).playAlphaMp4Anim(mp4Url, 15, false)
        }, 30)
    }
}
