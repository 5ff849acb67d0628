/*
 * A ConstraintLayout that renders one seat of a voice room. A styleable flag picks which of two
 * layouts it inflates, and the show methods switch between anchor, empty, boss and linker looks by
 * toggling child visibility and text. In the marry room, showLinkerUI passes work to
 * showVoiceMarrySeatLayout, which reads LiveVoiceMarryManager.currState to pick each seat's label,
 * background and click action. Those clicks reach chooseLoveSeat or publishLoveSeat, which update
 * shared manager state and fire onLinkerChangerListener so the owner rebinds the seats. Every view
 * is found with findViewById on each call, so init must inflate before any method here runs.
 * currentNum is written by the bind methods and read later by emoji animation callbacks that share
 * static seat maps on LiveVoiceEmojiNewDialog.
 */
package com.live.voice_room.bussness.live.view.widget.voice

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.privador.library.util.common.LogUtil
import com.privador.library.util.common.NotClickDoubleUtil
import com.privador.library.util.common.RTLUtils
import com.privador.library.util.common.ViewUtil
import com.privador.library.widget.shape.widget.HImageView
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.bussness.live.LiveConstance
import com.live.voice_room.bussness.live.data.bean.VoiceLianmaiBean
import com.live.voice_room.bussness.live.data.imresult.MarryChooseLoveNotice
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.manager.LiveVoiceMarryManager
import com.live.voice_room.bussness.live.util.LiveVoiceMarryHelper
import com.live.voice_room.bussness.live.util.LiveVoiceMarryUtil
import com.live.voice_room.bussness.live.util.listener.ApiCallBack
import com.live.voice_room.bussness.live.view.dialog.LiveVoiceEmojiNewDialog
import com.live.voice_room.bussness.live.view.widget.AnimPlayView
import com.live.voice_room.bussness.live.view.widget.VoiceAnimImageView
import com.live.voice_room.common.widget.NobleHeaderImageView
import com.live.voice_room.main.FlashConstant
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils

class LiveVoiceLinkerItemView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context!!, attrs, defStyleAttr) {
    /**
     * Read once in init from the styleable attribute; it chooses the inflated layout and stops
     * showNoneUI from turning seat 8 into the boss seat.
     */
    private var isLiveVoiceMarryItemView = false
    /**
     * The seat number last bound by showNoneUI or showLinkerUI; the emoji animation completion
     * callback reads it to clear this seat's entries in the shared animation maps.
     */
    var currentNum // 当前position
            = 0
    /**
     * Java-callable accessor; the property below is renamed with JvmName so its getter does not
     * clash with this function's JVM signature.
     */
    fun isEmpty(): Boolean = isEmpty
    @get:JvmName("isEmptyValue")
    val isEmpty: Boolean
        get() = when (findViewById<View>(R.id.iv_touzi).visibility) {
            View.VISIBLE -> false
            else -> when (findViewById<View>(R.id.iv_anim_bg).visibility) {
                View.VISIBLE -> false
                else -> !findViewById<AnimPlayView>(R.id.animPlayView)
                    .isPlaying()
            }
        }

    /**
     * Binds the room owner into this seat: both placeholders are hidden before the room info is
     * read, then avatar, name and heart value are filled in.
     */
    fun showAnchorUI() {
        findViewById<HImageView>(R.id.noneImg).visibility = INVISIBLE
        findViewById<ImageView>(R.id.bossImg).visibility = INVISIBLE
        // With no room info or owner info, the method stops here, leaving the placeholders hidden
        // but the header, name and heart text untouched.
        val anchorInfo = LiveRoomManager.instance.roomInfo?.liveUserInfo ?: return
        findViewById<NobleHeaderImageView>(R.id.userHeaderImg).visibility = VISIBLE

        // 心动间不显示心动值
        if (LiveRoomManager.instance.isVoiceMarryRoom) {
            // In the marry room the noble frame argument is null so only the plain avatar is
            // drawn, and the heart value is hidden.
            findViewById<NobleHeaderImageView>(R.id.userHeaderImg).setNobleType(
                null,
                anchorInfo.headimgUrl
            )
            findViewById<TextView>(R.id.loveTv).visibility = GONE
        } else {
            findViewById<NobleHeaderImageView>(R.id.userHeaderImg).setNobleType(
                anchorInfo.headimgInfo,
                anchorInfo.headimgUrl
            )
            findViewById<TextView>(R.id.loveTv).visibility = VISIBLE
        }

        findViewById<TextView>(R.id.userNameTv).text = anchorInfo.nickname
        findViewById<TextView>(R.id.userNameTv).setTextColor(Color.parseColor("#ffffff"))
        // The heart text is set even when loveTv is hidden; the Int is widened to Double because
        // getDataFormat formats Doubles.
        findViewById<TextView>(R.id.loveTv).text = getDataFormat(anchorInfo.heartRate.toDouble())
    }

    /**
     * Changes only the heart text, not its visibility, so in the marry room the value stays hidden
     * after showAnchorUI.
     */
    fun updateAnchorHeartRate(heartRate: Int) {
        findViewById<TextView>(R.id.loveTv).text = getDataFormat(heartRate.toDouble())
    }

    /**
     * Binds an empty seat; seat 8 in the plain layout is drawn as the boss seat instead of a
     * numbered placeholder.
     */
    fun showNoneUI(seatNum: Int) {
        currentNum = seatNum
        if (seatNum == 8 && !isLiveVoiceMarryItemView) {
            showBossUI()
        } else {
            findViewById<NobleHeaderImageView>(R.id.userHeaderImg).setNobleType(null)
            findViewById<NobleHeaderImageView>(R.id.userHeaderImg).visibility = INVISIBLE
            findViewById<HImageView>(R.id.noneImg).visibility = VISIBLE
            findViewById<ImageView>(R.id.bossImg).visibility = INVISIBLE
            findViewById<TextView>(R.id.userNameTv).text =
                context.getString(R.string.num_seat_format, seatNum)
            findViewById<TextView>(R.id.userNameTv).setTextColor(Color.parseColor("#80FFFFFF"))
            findViewById<TextView>(R.id.loveTv).visibility = INVISIBLE
            findViewById<HImageView>(R.id.microImg).visibility = GONE
            // The safe calls skip any of these views that findViewById cannot find in the inflated
            // layout, so this branch also runs on a layout without them.
            findViewById<HTextView>(R.id.overBg)?.visibility = GONE
            findViewById<ConstraintLayout>(R.id.buttonSeatLayout)?.visibility = GONE
            findViewById<View>(R.id.clickView)?.visibility = GONE
            findViewById<FrameLayout>(R.id.heatLayout)?.visibility = GONE
        }
    }

    fun getUserHeaderImg(): View? {
        return findViewById(R.id.userHeaderImg)
    }

    /**
     * Anchor view for the empty slot: always noneImg in the marry room; otherwise whichever
     * placeholder showNoneUI or showBossUI made visible, noneImg first.
     */
    val noneImg: View?
        get() = if (LiveRoomManager.instance.isVoiceMarryRoom) {
            findViewById(R.id.noneImg)
        } else {
            if (findViewById<HImageView>(R.id.noneImg).visibility == VISIBLE) findViewById(R.id.noneImg) else findViewById(
                R.id.bossImg
            )
        }

    /**
     * Binds an occupied seat and records its number in currentNum for the emoji callbacks.
     */
    fun showLinkerUI(item: VoiceLianmaiBean) {
        currentNum = item.seatNum
        findViewById<NobleHeaderImageView>(R.id.userHeaderImg).visibility = VISIBLE
        findViewById<HImageView>(R.id.noneImg).visibility = INVISIBLE
        findViewById<ImageView>(R.id.bossImg).visibility = INVISIBLE
        findViewById<TextView>(R.id.userNameTv).text = item.nickname
        findViewById<TextView>(R.id.userNameTv).setTextColor(Color.parseColor("#ffffff"))
        findViewById<TextView>(R.id.loveTv).text = getDataFormat(item.heartRate.toDouble())
        findViewById<TextView>(R.id.loveTv).visibility = VISIBLE
        // The mic-off icon is visible only when isOpenMicro is false.
        findViewById<HImageView>(R.id.microImg).visibility =
            if (item.isOpenMicro) GONE else VISIBLE //!MicroPhone 禁用

        // 心动间：显示帽子等级与麦位状态
        if (LiveRoomManager.instance.isVoiceMarryRoom) {
            showVoiceMarryHeat(item)
            // mvpLocalMark of 1 draws the frame stored under "mvprxk" in FlashConstant.flashMap;
            // the !! throws if that key is absent.
            if (item.mvpLocalMark == 1) {
                findViewById<NobleHeaderImageView>(R.id.userHeaderImg).setNobleType(
                    FlashConstant.flashMap["mvprxk"]!!,
                    item.headimgUrl
                )
            } else {
                findViewById<NobleHeaderImageView>(R.id.userHeaderImg).setNobleType(
                    null,
                    item.headimgUrl,
                    false
                )
            }
            // 根据状态改变麦位区域ui
            showVoiceMarrySeatLayout(item)
        } else {
            findViewById<NobleHeaderImageView>(R.id.userHeaderImg).setNobleType(
                item.headimgInfo,
                item.headimgUrl,
                false
            )
        }
    }

    /**
     * 心动间帽子等级
     */
    private fun showVoiceMarryHeat(item: VoiceLianmaiBean) {
        // Hat level 0 hides the hat area; any other level shows it.
        if (item.hatLevel == 0) {
            findViewById<FrameLayout>(R.id.heatLayout).visibility = GONE
        } else {
            findViewById<FrameLayout>(R.id.heatLayout).visibility = VISIBLE
            if (item.isMan) {
                LiveConstance.LiveVoiceMarryConstance.marryHatManLevel.getValue(item.hatLevel)
            } else {
                LiveConstance.LiveVoiceMarryConstance.marryHatWomanLevel.getValue(item.hatLevel)
            }
        }
    }

    /**
     * Resets the overlay, click area and publish label first so views set by an earlier state do
     * not linger after currState changes, then applies the gender background and the per-state
     * label.
     */
    private fun showVoiceMarrySeatLayout(item: VoiceLianmaiBean) {
        findViewById<HTextView>(R.id.overBg).visibility = GONE
        findViewById<ConstraintLayout>(R.id.buttonSeatLayout).visibility = VISIBLE
        findViewById<View>(R.id.clickView).visibility = GONE
        findViewById<HTextView>(R.id.publishTv).visibility = GONE
        findViewById<HImageView>(R.id.microImg).visibility =
            if (item.isOpenMicro) GONE else VISIBLE //!MicroPhone
        findViewById<TextView>(R.id.loveTv).visibility = VISIBLE
        // Base background by isMan; the chosen-seat and unpaired branches below replace it.
        if (item.isMan) {
            findViewById<View>(R.id.bgTv).background = LiveVoiceMarryUtil.createDrawable(
                ViewUtil.dip2px(6f),
                Color.parseColor("#15A8FE")
            )
        } else {
            findViewById<View>(R.id.bgTv).background = LiveVoiceMarryUtil.createDrawable(
                ViewUtil.dip2px(6f),
                Color.parseColor("#FE33B7")
            )
        }
        // States 0 to 3 are handled; any other value leaves only the reset views and the base
        // background, with seatTv keeping its previous text.
        when (LiveVoiceMarryManager.instance.currState) {
            // Before selection starts the heart value is hidden and the label shows just the seat
            // number.
            0 -> {
                // 等待开始选择麦位
                findViewById<TextView>(R.id.loveTv).visibility = INVISIBLE
                findViewById<HTextView>(R.id.seatTv).text = item.seatNum.toString()
            }

            1 -> {
                // 选择麦位中
                findViewById<HTextView>(R.id.seatTv).text = item.seatNum.toString()
            }

            2 -> {
                // 主播端显示
                if (LiveRoomManager.instance.isAnchor) {
                    if (item.optSeatNum > 0) {
                        findViewById<HTextView>(R.id.seatTv).text =
                            item.seatValue + context.getString(R.string.selected1) + item.optSeatValue
                    } else {
                        findViewById<HTextView>(R.id.seatTv).text =
                            item.seatValue + context.getString(R.string.selecting)
                    }
                } else { // 用户端显示
                    // Linkers and the MVP get per-seat interactive labels; other viewers only see
                    // whether each seat has chosen.
                    if (LiveVoiceLinkerManager.instance.isLinker || LiveVoiceMarryManager.instance.meIsMVP()) {
                        // 遍历找到自己选择的麦位
                        var myOptSeatNum = 0
                        for (linkerItem in LiveVoiceMarryManager.instance.allLinkerAndMvpList) {
                            if (linkerItem.userId == UserUtil.getUserId()) {
                                myOptSeatNum = linkerItem.optSeatNum
                                break
                            }
                        }
                        if (item.userId == UserUtil.getUserId()) {
                            // 显示自己麦位
                            findViewById<HTextView>(R.id.seatTv).text = context.getString(R.string.me)
                        } else if (item.seatNum == myOptSeatNum) {
                            // 显示心动麦
                            findViewById<HTextView>(R.id.seatTv).text =
                                context.getString(R.string.selected3)
                            findViewById<View>(R.id.bgTv).background = LiveVoiceMarryUtil.createDrawable(
                                ViewUtil.dip2px(6f),
                                Color.parseColor("#59C623")
                            )
                            // 选中的不是MVP麦才显示遮罩
                            if (item.mvpLocalMark != 1) {
                                findViewById<HTextView>(R.id.overBg).visibility = VISIBLE
                            }
                        } else {
                            // 显示选他
                            findViewById<HTextView>(R.id.seatTv).text = context.getString(
                                R.string.select_ta
                            )
                            findViewById<View>(R.id.clickView).visibility = VISIBLE
                            // The listener is replaced on every bind; NotClickDoubleUtil drops
                            // rapid repeat taps before a request is sent.
                            findViewById<View>(R.id.clickView).setOnClickListener {
                                if (NotClickDoubleUtil.isFastDoubleClick()) {
                                    return@setOnClickListener
                                }
                                chooseLoveSeat(
                                    item
                                )
                            }
                        }
                    } else {
                        if (item.optSeatNum > 0) {
                            findViewById<HTextView>(R.id.seatTv).text =
                                item.seatValue + context.getString(R.string.selected2)
                        } else {
                            findViewById<HTextView>(R.id.seatTv).text =
                                item.seatValue + context.getString(R.string.selecting)
                        }
                    }
                }
            }

            3 -> {
                // 选择麦位结束

                if (LiveRoomManager.instance.isAnchor) {
                    // 主播端配对
                    findViewById<HImageView>(R.id.microImg).visibility = GONE
                    findViewById<HTextView>(R.id.publishTv).visibility = VISIBLE
                    if (item.optSeatNum <= 0) {
                        // 对方未选择
                        if (RTLUtils.isRTL()) {
                            findViewById<HTextView>(R.id.seatTv)
                                .setText(context.getString(R.string.not_select))
                        } else {
                            findViewById<HTextView>(R.id.seatTv).text =
                                item.seatValue + context.getString(R.string.not_select)
                        }
                        findViewById<View>(R.id.bgTv).background = LiveVoiceMarryUtil.createDrawable(
                            ViewUtil.dip2px(6f),
                            Color.parseColor("#7A7A7A")
                        )
                    } else {
                        // 已配对
                        findViewById<HTextView>(R.id.seatTv).text =
                            item.seatValue + context.getString(R.string.selected1) + item.optSeatValue
                    }
                    // The publish label and click area stay only until isPublish is true; once
                    // published, clickView keeps the GONE set by the reset above.
                    if (item.isPublish) {
                        findViewById<HTextView>(R.id.publishTv).visibility = GONE
                    } else {
                        findViewById<HTextView>(R.id.publishTv).visibility = VISIBLE
                        findViewById<View>(R.id.clickView).visibility = VISIBLE
                        findViewById<View>(R.id.clickView).setOnClickListener {
                            if (NotClickDoubleUtil.isFastDoubleClick()) {
                                return@setOnClickListener
                            }
                            // 如果没配对，主播就当自己发射过，其余无操作
                            if (item.optSeatNum <= 0) {
                                item.isPublish = true
                                LiveVoiceLinkerManager.instance.onLinkerChangerListener?.onChanger()
                            } else {
                                publishLoveSeat(item)
                            }
                        }
                    }
                } else {
                    // 用户端非配对
                    if (item.optSeatNum <= 0) {
                        // 未配对
                        if (RTLUtils.isRTL()) {
                            findViewById<HTextView>(R.id.seatTv)
                                .setText(context.getString(R.string.not_select))
                        } else {
                            findViewById<HTextView>(R.id.seatTv).text =
                                item.seatValue + context.getString(R.string.not_select)
                        }
                        findViewById<View>(R.id.bgTv).background = LiveVoiceMarryUtil.createDrawable(
                            ViewUtil.dip2px(6f),
                            Color.parseColor("#7A7A7A")
                        )
                    } else {
                        findViewById<HTextView>(R.id.seatTv).text =
                            item.seatValue + context.getString(R.string.selected2)
                    }
                }
            }
        }
    }

    /**
     * Sends the choice to the server; on success copies the returned optSeatNum onto each list
     * entry with the notice's userId, refreshes the manager's process info and notifies the
     * listener. Errors are ignored, and the cast throws ClassCastException if data is another
     * type.
     */
    private fun chooseLoveSeat(item: VoiceLianmaiBean) {
        LiveVoiceMarryHelper.marryChooseLove(
            LiveRoomManager.instance.roomId,
            item.userId,
            object : ApiCallBack {
                override fun onSuccess(data: Any?) {
                    val marryChooseLoveNotice = data as MarryChooseLoveNotice
                    for (linkerItem in LiveVoiceMarryManager.instance.allLinkerAndMvpList) {
                        if (linkerItem.userId == marryChooseLoveNotice.userId) {
                            linkerItem.optSeatNum = marryChooseLoveNotice.optSeatNum
                        }
                    }
                    LiveVoiceMarryManager.instance.updateHeartbeatProcessInfo()
                    LiveVoiceLinkerManager.instance.onLinkerChangerListener?.onChanger()
                }

                override fun onError(errCode: Int, errMsg: String?) {
                }
            })
    }


    /**
     * Searches for the partner seat that chose this one back and is already published; e.g. seat 3
     * chose 6, and seat 6 chose 3 with isPublish true, so both user ids go to marryPublishLove.
     */
    private fun publishLoveSeat(item: VoiceLianmaiBean) {
        // 主播端找配对麦位发射
        var pairUserId: Long = 0
        val linkerList = LiveVoiceMarryManager.instance.allLinkerAndMvpList
        for (subItem in linkerList) {
            if (subItem.seatNum == item.optSeatNum && subItem.optSeatNum == item.seatNum && subItem.isPublish) {
                pairUserId = subItem.userId
                break
            }
        }
        // pairUserId 0 means no published reciprocal seat; then this seat is only marked published
        // locally, so the publish request goes out only for the second seat of a pair.
        if (pairUserId > 0) {
            // 若找到配对麦位
            LiveVoiceMarryHelper.marryPublishLove(
                LiveRoomManager.instance.roomId,
                item.userId,
                pairUserId,
                object : ApiCallBack {
                    // isPublish is set only on success; on error nothing changes and the publish
                    // button remains clickable.
                    override fun onSuccess(data: Any?) {
                        item.isPublish = true
                        LiveVoiceLinkerManager.instance.onLinkerChangerListener?.onChanger()
                    }

                    override fun onError(errCode: Int, errMsg: String?) {
                    }
                })
        } else {
            // 未找到配对麦位，直接改变状态
            item.isPublish = true
            LiveVoiceLinkerManager.instance.onLinkerChangerListener?.onChanger()
        }
    }


    /**
     * Boss-seat look: boss image and click_seat text; unlike showNoneUI it leaves the marry-room
     * views as they are.
     */
    fun showBossUI() {
        findViewById<NobleHeaderImageView>(R.id.userHeaderImg).setNobleType(null)
        findViewById<NobleHeaderImageView>(R.id.userHeaderImg).visibility = INVISIBLE
        findViewById<HImageView>(R.id.noneImg).visibility = INVISIBLE
        findViewById<ImageView>(R.id.bossImg).visibility = VISIBLE
        findViewById<TextView>(R.id.userNameTv).text = context.getString(R.string.click_seat)
        findViewById<TextView>(R.id.userNameTv).setTextColor(Color.parseColor("#F7CD9E"))
        findViewById<TextView>(R.id.loveTv).visibility = INVISIBLE
        findViewById<HImageView>(R.id.microImg).visibility = GONE
    }

    fun showAudioVolumeAnim(volume: Int) {
        findViewById<VoiceAnimImageView>(R.id.voiceVolumeImg).showAudioVolumeAnim(volume)
    }

    /**
     * 显示礼物动画 （水枪）
     */
    fun showEmojiPng(name: String, notify: Int = 0) {
        // 获取当前座位
        val seatNum = mySeat
        // The seat comes from the current user's entry in the linker list, not from currentNum; 0
        // means not seated and nothing is marked as playing.
        if (seatNum > 0) LiveVoiceEmojiNewDialog.seats_in_playing[seatNum] = true
        //通知放大
        if (notify == 1) {
            // notify 1 is the full-screen variant: the view is scaled to 1.85 on both axes and
            // every seat is marked as playing.
            LogUtil.iNotToFile("----开始喷水枪notify == 1")
            findViewById<AnimPlayView>(R.id.animPlayView).scaleX = 1.85f
            findViewById<AnimPlayView>(R.id.animPlayView).scaleY = 1.85f
            LiveVoiceEmojiNewDialog.setAllPlaying()
        }
        findViewById<AnimPlayView>(R.id.animPlayView).playAnim(
            name,
            callback = object : AnimPlayView.IPlayerAction {
                override fun startAction() {}
                // After the full-screen run, scale returns to 1, the background is hidden and all
                // anim_seats are cleared; otherwise only currentNum's entry is removed and marked
                // not playing.
                override fun onComplete(isNormal: Boolean) {
                    ///水枪特效全屏结束后，标记所有座位特效到结束
                    if (notify == 1) {
                        LogUtil.iNotToFile("----开始喷水枪onComplete " + isNormal)
                        findViewById<AnimPlayView>(R.id.animPlayView).scaleX = 1f
                        findViewById<AnimPlayView>(R.id.animPlayView).scaleY = 1f
                        hideShuiQiangPngAnim()
                        LiveVoiceEmojiNewDialog.anim_seats.clear()
                    } else {
                        LiveVoiceEmojiNewDialog.anim_seats.remove(currentNum)
                        LiveVoiceEmojiNewDialog.seats_in_playing[currentNum] = false
                    }
                }

                override fun onDownLoadSuc(isSuc: Boolean) {}
            })
    }

    /**
     * 显示水QI枪特效背景
     */
    fun showShuiQiangPngAnim(time: Long) {
        findViewById<ImageView>(R.id.iv_anim_bg).visibility = VISIBLE
        // The delayed hide is not cancelled, so it runs after time milliseconds even if the
        // background was shown again meanwhile.
        postDelayed({ findViewById<ImageView>(R.id.iv_anim_bg).visibility = INVISIBLE }, time)
    }

    /***
     * 影藏水枪特效背景
     */
    fun hideShuiQiangPngAnim() {
        findViewById<ImageView>(R.id.iv_anim_bg).visibility = INVISIBLE
    }

    /**
     * 获取数字格式
     */
    private fun getDataFormat(num: Double): String {
        // Formatting goes through Utils.getFormatNumber with this view's context.
        return Utils.getFormatNumber(context, num)
    }

    /**
     * Scans linerList for the current user id and returns that seat number, or 0 when the user
     * holds no seat.
     */
    val mySeat: Int
        get() {
            val lianmaiBeans = LiveVoiceLinkerManager.instance.linerList
            for (voiceLianmaiBean in lianmaiBeans) {
                if (voiceLianmaiBean.userId == UserUtil.getUserId()) {
                    return voiceLianmaiBean.seatNum
                }
            }
            return 0
        }

    fun getUserImageLocal(): IntArray = userImageLocal
    @get:JvmName("userImageLocalValue")
    val userImageLocal: IntArray
        get() {
            // getLocationOnScreen fills the array with the header's top-left x and y in screen
            // pixels.
            val location = IntArray(2)
            findViewById<NobleHeaderImageView>(R.id.userHeaderImg).getLocationOnScreen(location)
            return location
        }

    fun playJokeAnim() {
        // Plays a fixed remote animation on the separate joke view; the callbacks do nothing, and
        // the shake below starts at once without waiting for it.
        findViewById<AnimPlayView>(R.id.jokeAnimPlayView).playAnim(
            "https://img.cdn.example/himg/gift/prank/baozhakulian.mp4.zip",
            1,
            callback = object : AnimPlayView.IPlayerAction {
                override fun startAction() {}
                override fun onComplete(isNormal: Boolean) {
                }
                override fun onDownLoadSuc(isSuc: Boolean) {}
            })

        // 左右摇晃
        val anim = ObjectAnimator.ofFloat(
            this, "rotation", 0f,
            9f, -9f, 9f, -9f, 9f, -9f, 7f, -7f, 5f, -5f, 2f, -2f, 0f
        )
        //设置震动的中心呢
        pivotX = width / 2f
        // pivotY also uses width, so the pivot lies half the width down from the top, which is the
        // centre only when the view is square.
        pivotY = width / 2f
        // 16 * 60 gives 960 ms for the whole swing through the listed angles, which shrink from 9
        // degrees back to 0.
        anim.duration = 16 * 60.toLong()
        anim.start()
    }

    init {
        // The flag must be read before inflating because it picks the layout; inflate with this as
        // root attaches the children directly to this view.
        val typedArray = context!!.obtainStyledAttributes(attrs, R.styleable.LiveVoiceLinkerItemView)
        isLiveVoiceMarryItemView = typedArray.getBoolean(R.styleable.LiveVoiceLinkerItemView_isLiveVoiceMarryItemView, false)
        inflate(
            getContext(),
            if (isLiveVoiceMarryItemView) R.layout.widget_live_voice_marry_linker_item else R.layout.widget_live_voice_linker_item,
            this
        )
        // The TypedArray is recycled only after the flag is read; it must not be accessed past
        // this point.
        typedArray.recycle()
    }
}
