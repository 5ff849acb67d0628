package com.live.voice_room.bussness.live.view.widget.publicscreen

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.BaseBinderAdapter
import com.privador.library.util.common.DelayTimeUtil
import com.privador.library.util.common.RTLUtils
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.rv.CatchLinearLayoutManager
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.data.bean.ChatAtMessage
import com.live.voice_room.bussness.chat.data.bean.ChatMessage
import com.live.voice_room.bussness.chat.data.bean.ChatPublicAtMessage
import com.live.voice_room.bussness.chat.data.bean.EmojiBean
import com.live.voice_room.bussness.chat.data.bean.ThousandMsgVo
import com.live.voice_room.bussness.chat.data.bean.WelcomeMsgVo
import com.live.voice_room.bussness.live.data.bean.LivePersonList
import com.live.voice_room.bussness.live.data.bean.StarRankMultipleNotice
import com.live.voice_room.bussness.live.data.imresult.AttentionAnchorButton
import com.live.voice_room.bussness.live.data.imresult.AttentionAnchorNotice
import com.live.voice_room.bussness.live.data.imresult.AudienceEnterNotice
import com.live.voice_room.bussness.live.data.imresult.GiftNotice
import com.live.voice_room.bussness.live.data.imresult.GuardNotice
import com.live.voice_room.bussness.live.data.imresult.LevelUpNotice
import com.live.voice_room.bussness.live.data.imresult.LoveWinNotice
import com.live.voice_room.bussness.live.data.imresult.LuckyGoddessComeVo
import com.live.voice_room.bussness.live.data.imresult.PacketNotice
import com.live.voice_room.bussness.live.data.imresult.PkNotice
import com.live.voice_room.bussness.live.features.box.data.im.KoiMultipleNotice
import com.live.voice_room.bussness.live.features.box.data.im.KoiWinNotice
import com.live.voice_room.bussness.live.features.joke.data.bean.JokeRoomBean
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveSettingManager
import com.live.voice_room.bussness.live.manager.LiveVoiceBackGroundManager
import com.live.voice_room.bussness.live.view.dialog.ScreenCopyDialog
import com.live.voice_room.bussness.live.view.dialog.SendMessageDialog
import com.live.voice_room.bussness.live.view.dialog.UserHeaderClickDialog
import com.live.voice_room.bussness.live.view.dialog.UserInfoNewDialog
import com.live.voice_room.bussness.live.view.widget.ThousandMsgView
import com.live.voice_room.bussness.live.view.widget.publicscreen.binder.LiveActivityKoiMultipleBinder
import com.live.voice_room.bussness.live.view.widget.publicscreen.binder.LiveActivityKoiWinBinder
import com.live.voice_room.bussness.live.view.widget.publicscreen.binder.LiveActivityLoveWinBinder
import com.live.voice_room.bussness.live.view.widget.publicscreen.binder.LiveActivityLuckyComeBinder
import com.live.voice_room.bussness.live.view.widget.publicscreen.binder.LiveAttentionAnchorBinder
import com.live.voice_room.bussness.live.view.widget.publicscreen.binder.LiveAttentionAnchorButtonBinder
import com.live.voice_room.bussness.live.view.widget.publicscreen.binder.LiveChatMessageBinder
import com.live.voice_room.bussness.live.view.widget.publicscreen.binder.LiveChatMessagePublicAtBinder
import com.live.voice_room.bussness.live.view.widget.publicscreen.binder.LiveGiftBinder
import com.live.voice_room.bussness.live.view.widget.publicscreen.binder.LiveJokeMenuBinder
import com.live.voice_room.bussness.live.view.widget.publicscreen.binder.LiveLevelUpBinder
import com.live.voice_room.bussness.live.view.widget.publicscreen.binder.LiveOpenGuardBinder
import com.live.voice_room.bussness.live.view.widget.publicscreen.binder.LivePacketBinder
import com.live.voice_room.bussness.live.view.widget.publicscreen.binder.LiveStarRankMultipleBinder
import com.live.voice_room.bussness.live.view.widget.publicscreen.binder.LiveThousandMsgBinder
import com.live.voice_room.bussness.live.view.widget.publicscreen.binder.LiveTipBinder
import com.live.voice_room.bussness.live.view.widget.publicscreen.binder.LiveUserEnterBinder
import com.live.voice_room.bussness.live.view.widget.publicscreen.binder.LiveVideoRejectFriendPkBinder
import com.live.voice_room.bussness.live.view.widget.publicscreen.binder.LiveVoiceEmojiBinder
import com.live.voice_room.bussness.live.view.widget.publicscreen.binder.LiveWelcomeMsgBinder
import com.live.voice_room.event.AttentionBus
import com.live.voice_room.util.UserUtil
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.widget_live_public_screen_view.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 公屏(礼物、加入房间、Emoji表情)
 */
class LivePublicScreenView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    //太多高复用item,一起收拢起来(高复用item)单独处理,超过部分清除,避免拖慢滑动帧率
    private val maxCacheCountItem = 350

    private var newMessageNum: Int = 0
    private var atMeOpenMsgNum: Int = 0
    private var updateRvLastPosition: Int = 0
    private var autoScrollDisposable: Disposable? = null
    private lateinit var rvManager: LinearLayoutManager
    private var isUnMessageMode = false //是否是关闭自动展示消息模式
    lateinit var adapter: PublicScreenAdapter

    private var sendMessageDialog: SendMessageDialog? = null
    private var screenCopyDialog: ScreenCopyDialog? = null
    var onItemListener: OnItemBinderActionListener? = null

    private var chatAtMsgEndMe: ChatAtMessage? = null//最后一条@我的消息

    var isPublicChat = true //是否是公屏 公聊


    fun getChangerListener(): OnChangeListener? = changerListener
    fun setChangerListener(v: OnChangeListener?) { changerListener = v }
    @get:JvmName("changerListenerValue") @set:JvmName("changerListenerSetValue")
    var changerListener: OnChangeListener? = null

    private fun init() {
        EventBus.getDefault().register(this)

        //新消息数量
        messageNumTv.setOnClickListener {
            if (atMeOpenMsgNum > 0) {
                scrollToAtMePos()
            } else {
                scrollToBottom()

            }
        }
        intervalUpdateItem()
        screenViewRv.isVerticalFadingEdgeEnabled = true
        screenViewRv.setFadingEdgeLength(80)
        rvManager = CatchLinearLayoutManager(context)
        rvManager.stackFromEnd = true
        screenViewRv.layoutManager = rvManager
        onItemListener = object : OnItemBinderActionListener {
            override fun clickUser(userId: Long, targetIsManager: String) {
                headViewClick(userId, targetIsManager)
            }

            override fun showCopyDialog(
                clickX: Float,
                view: View,
                copyMessage: String,
                userId: Long,
                nickname: String
            ) {
                copyDialog(clickX, view, copyMessage, userId, nickname)
            }

            override fun longClickUser(sendUserId: Long, nickname: String) {
                //长按响应的，响应到头像里面
                onLongClick(sendUserId, nickname)
            }

        }
        adapter = PublicScreenAdapter()
        screenViewRv.overScrollMode = OVER_SCROLL_NEVER
        screenViewRv.adapter = adapter
        screenViewRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (dy < 0) {
                    isUnMessageMode = true
                }
                if (rvManager.findLastVisibleItemPosition() == adapter.data.size - 1) {
                    if (newMessageNum > 0 || atMeOpenMsgNum > 0) {
                        atMeOpenMsgNum = 0
                        newMessageNum = 0
                        setNewMessageNum()
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isUnMessageMode =
                        rvManager.findLastVisibleItemPosition() != adapter.data.size - 1
                }
            }

        })
        initThousandListener()
    }

    private fun copyDialog(
        clickX: Float,
        view: View,
        copyMessage: String,
        userId: Long,
        nickname: String
    ) {
        val location = IntArray(2)
        view.getLocationOnScreen(location) //用于存放获取到的View相对于同一坐标系的左上角坐标x和y
        val x = location[0] //code to get x coordinate
        //取y坐标
        val y = location[1] //code to get y coordinate

        screenCopyDialog = ScreenCopyDialog(context, copyMessage) {
            //长按弹窗
            onLongClick(userId, nickname)
        }
        val itemClickX = clickX - x
        if (itemClickX <
            ViewUtil.dip2px(104f) / 2
        ) {
            screenCopyDialog?.showAtLocation(view, 0, x, y - ViewUtil.dip2px(36f))
        } else if (itemClickX >
            view.width - ViewUtil.dip2px(104f) / 2
        ) {
            screenCopyDialog?.showAtLocation(
                view,
                0,
                x + view.width - ViewUtil.dip2px(104f),
                y - ViewUtil.dip2px(36f)
            )
        } else {
            screenCopyDialog?.showAtLocation(
                view,
                0,
                (x + itemClickX - ViewUtil.dip2px(104f) / 2).toInt(),
                y - ViewUtil.dip2px(36f)
            )
        }
    }

    private fun onLongClick(sendUserId: Long, nickname: String): Boolean {
        if (UserUtil.isLogin()) {
            // 回复功能
            if (sendUserId == UserUtil.userId || !LiveRoomManager.instance.isLiveRoom()) {//点击自己头像不做回复
                return true
            }

            val simpleLivePerson = LivePersonList.LivePerson()
            simpleLivePerson.userId = sendUserId
            simpleLivePerson.nickname = nickname
            //公聊的话就是@某个人
            if (isPublicChat) {
                sendMessageDialog = SendMessageDialog.showDialog(
                    context,
                    simpleLivePerson,
                    object : SendMessageDialog.OnActionListener {

                        override fun sendMessageSuccess(data: ChatMessage) {
                            changerListener?.sendMessageSuccess(data)
                        }

                        override fun sendAtOpenMsgSuccess(data: ChatPublicAtMessage) {
                            changerListener?.sendOpenAtSuccess(data)
                        }
                    })

            }
        }
        return true
    }

    private fun headViewClick(userId: Long, targetIsManager: String) {
        if (userId <= 0) return
        //正在显示回复弹窗时不处理
        if (sendMessageDialog != null && sendMessageDialog!!.isShown) {
            return
        }
        //正在显示长按弹窗时不处理
        if (screenCopyDialog != null && screenCopyDialog!!.isShowing) {
            return
        }
        if (LiveRoomManager.instance.isAnchorOrManager()) { //主播 场控身份点击头像 弹出的view不一样
            if (userId == LiveRoomManager.instance.anchorId) { //点击主播卡片
                UserInfoNewDialog.showDialog(context, userId, false)
            } else if (LiveRoomManager.instance.isManager() && targetIsManager == "1") { //场控点击也是主播的场控时候
                UserInfoNewDialog.showDialog(context, userId, false)
            } else { //点击普通用户的时候
                if (LiveRoomManager.instance.isVideoLive()) {
                    UserHeaderClickDialog.showDialog(context, userId, null)
                } else {
                    UserHeaderClickDialog.showVoiceDialog(context, userId, null)
                }
            }
        } else { //普通用户点击头像检测下卡片
            UserInfoNewDialog.showDialog(context, userId, false)
        }
    }

    fun addGiftNoticeMessage(giftNotice: GiftNotice) {
        setAdapterData(giftNotice)
        if (giftNotice.iconUrl != null) {
            //预加载礼物图片
            Glide.with(context)
                .asBitmap()
                .load(ImageUtil.getHttps(giftNotice.iconUrl))
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .listener(object : RequestListener<Bitmap> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any,
                        target: Target<Bitmap?>,
                        isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }

                    override fun onResourceReady(
                        resource: Bitmap?,
                        model: Any,
                        target: Target<Bitmap?>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        val notifyPosition = adapter.data.indexOf(giftNotice)
                        if (notifyPosition >= 0) {
                            adapter.notifyItemChanged(notifyPosition)
                        }
                        return false
                    }

                })
                .preload(ViewUtil.dip2px(20f), ViewUtil.dip2px(20f))
        }
    }

    fun addFirstMessage(msg: String) {
        if (!LiveRoomManager.instance.isVideoLive() && LiveVoiceBackGroundManager.instance.liveCommentList != null && LiveVoiceBackGroundManager.instance.liveCommentList!!.size >= 2) {
            adapter.setList(LiveVoiceBackGroundManager.instance.liveCommentList)
            scrollToBottom()
            return
        }
        adapter.addData(msg)
        scrollToBottom()
        saveData()
    }

    fun addThousandMsg(msgVo: ThousandMsgVo?) {
        thousandView.addThousandMsg(msgVo)
    }

    fun addThousandScreenMsg(msgVo: ThousandMsgVo?) {
        if(msgVo == null){
            return
        }
         setAdapterData(msgVo)
    }

    //滚动到最底部，
    fun scrollToBottom() {
        if (adapter.itemCount > 0) {
            rvManager.scrollToPosition(adapter.itemCount - 1)
            updateRvLastPosition = adapter.itemCount
        }
        isUnMessageMode = false
    }

    //滚动到最后一条@我的消息位置，并清空消息计数
    private fun scrollToAtMePos() {
        if (adapter.itemCount > 0) {
            if (chatAtMsgEndMe != null) {
                adapter.data.forEachIndexed { i, any ->
                    if (any == chatAtMsgEndMe) {
                        //如果已经找到@比如你的消息了，就直接清空数字
                        newMessageNum = 0
                        atMeOpenMsgNum = 0
                        chatAtMsgEndMe = null
                        setNewMessageNum()
                        rvManager.scrollToPosition(i)
                        return
                    }
                }
            }
            newMessageNum = 0
            atMeOpenMsgNum = 0
            chatAtMsgEndMe = null
            setNewMessageNum()
            scrollToBottom()
        }
    }


    fun setAdapterData(any: Any) {
        //是否是关闭自动展示模式。如果点关闭了自动滚动到底部开关。就进入关闭自动滚动模式。有新消息也不会自动滑到最新消息。最新消息条改为【您有99条未读消息】在此基础上新消息+1。点击可自动回到最底并清除消息计数
        if (LiveSettingManager.instance.isShowClearScreenView()) {
            isUnMessageMode = true
        }
        //如果不是关闭自动展示消息模式,则自动滚动消息到底部
        if (!isUnMessageMode) {
            adapter.addData(any)
        } else {
            adapter.addData(any)
            //如果是被@的消息。玩家选择V模式后,如果继续有新@的消息则始终前进一条到那一条消息。按钮文字变为【@99条消息】
            if (any is ChatAtMessage) {
                any.atUserList?.forEach {
                    //是否@自己如果是,记一下位置，然后显示在屏幕最顶部并展示消息条
                    if (it.atUserID == UserUtil.userId) {
                        atMeOpenMsgNum++
                        chatAtMsgEndMe = any
                        setNewMessageNum()

                    }
                }
            }
            if (atMeOpenMsgNum <= 0) {
                newMessageNum++
                setNewMessageNum()
            }
        }
        if (adapter.data.size > maxCacheCountItem) {
            synchronized(this) {
                val removeList: MutableList<Any> = mutableListOf()
                removeList.addAll(adapter.data.subList(0, 50))
                adapter.data.subList(0, removeList.size).clear()
                adapter.notifyDataSetChanged()
            }
        }
        saveData()
        //添加评论成功
        if (any is ChatMessage) {
            changerListener?.itemAdd(any.sendUserId == UserUtil.userId)
        } else if (any is ChatAtMessage) {
            changerListener?.itemAdd(any.sendUserId == UserUtil.userId)
        } else {
            changerListener?.itemAdd(false)
        }
    }

    private fun saveData() {
        if (LiveRoomManager.instance.roomInfo != null && !LiveRoomManager.instance.isVideoLive() && adapter.data.size > 0) { //如果是语音连麦 则存最新评论 互动
            if (isPublicChat) {
                LiveVoiceBackGroundManager.instance.liveCommentList = adapter.data
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun intervalUpdateItem() {

        autoScrollDisposable = Observable.interval(300, TimeUnit.MILLISECONDS)
            .compose(RxUtil.scheduler())
            .subscribe {
                if (!isUnMessageMode && updateRvLastPosition != adapter.data.size) {
                    scrollToBottom()
                }
            }
    }

    /** 设置消息计数  */
    @SuppressLint("SetTextI18n")
    private fun setNewMessageNum() {
        messageNumTv.visibility = if (newMessageNum <= 0 && atMeOpenMsgNum <= 0) GONE else View.VISIBLE
        messageNumTv.isSelected = atMeOpenMsgNum > 0
        if (atMeOpenMsgNum > 0) {
            messageNumTv.text = context.getString(
                R.string.str_at_me_msg_num,
                if (RTLUtils.isRTL())
                    "" else if (atMeOpenMsgNum > 99) "99+" else "$atMeOpenMsgNum"
            )
        } else {
            messageNumTv.text = context.getString(
                R.string.num_new_message, if (RTLUtils.isRTL())
                    ""
                else if (newMessageNum > 99) "99+" else "$newMessageNum")
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun removeDataClean(any: CleanDataEvent) {
        if (adapter.data.size >= 0) {
            adapter.data.clear()
            adapter.notifyDataSetChanged()
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun attentionBus(attentionBus: AttentionBus) { //关注主播 隐藏关注主播卡片
        if (attentionBus.isAttention) {
            for (data in adapter.data) {
                if (data is AttentionAnchorButton) {
                    if (data.anchorId == attentionBus.userId) {
                        adapter.remove(data)
                        break
                    }
                }
            }
        }
    }

    //初始化千人交友监听
    private var delayTimeUtil: DelayTimeUtil? = null
    private fun initThousandListener() {
        thousandView.setListener(object : ThousandMsgView.OnActionListener {
            override fun onStartThousandViewAnim(isShow: Boolean) {
                startShowThousandMsgAnim(isShow)
            }

        })
    }

    //直接设置marginTop达到动画效果
    private fun setThousandMarginTop(marginTop: Int) {
        val mLayoutParams = thousandView?.layoutParams as? LayoutParams
        mLayoutParams?.topMargin = marginTop
        thousandView?.setLayoutParams(mLayoutParams)
    }

    private var thousandAnimTime = 400L //动画实际时间(ms)
    private fun startShowThousandMsgAnim(isShow: Boolean) {
        if (thousandView == null) return
        if (isShow) {
            thousandView.visibility = View.INVISIBLE
        }
        thousandView.post{
            thousandView.visibility = View.VISIBLE
            val mHeight = thousandView.height
            val valueAnimator = if (isShow) {
                ValueAnimator.ofInt(mHeight, 0)
            } else {
                ValueAnimator.ofInt(0, mHeight)
            }

            valueAnimator.duration = thousandAnimTime
            valueAnimator.addUpdateListener { animator ->
                val curValue = animator.animatedValue as? Int ?: 0
                setThousandMarginTop(if (isShow) -curValue else -curValue)
            }

            valueAnimator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    if (isShow) return
                    thousandView?.visibility = GONE
                    thousandView?.startNextAnim()
                    delayTimeUtil?.disposedTime()
                }

                override fun onAnimationCancel(animation: Animator?) {
                    if (isShow) return
                    thousandView?.visibility = GONE
                    thousandView?.startNextAnim()
                    delayTimeUtil?.disposedTime()
                }

                override fun onAnimationRepeat(animation: Animator?) {
                }
            })

            valueAnimator.start()

            if (!isShow) {
                if (delayTimeUtil == null) {
                    delayTimeUtil = DelayTimeUtil()
                }
                delayTimeUtil?.delayTime(thousandAnimTime + 100) {
                    thousandView?.visibility = GONE
                    thousandView?.startNextAnim()
                }
            }

        }

    }

    inner class PublicScreenAdapter() : BaseBinderAdapter() {
        init {
            addItemBinder(String::class.java, LiveTipBinder().apply {
                setItemListener(
                    onItemListener
                )
            }, null)
            addItemBinder(
                AudienceEnterNotice::class.java,
                LiveUserEnterBinder().apply {
                    setItemListener(
                        onItemListener
                    )
                }, null
            )
            addItemBinder(GiftNotice::class.java, LiveGiftBinder().apply {
                setItemListener(
                    onItemListener
                )
            }, null)
            addItemBinder(GuardNotice::class.java, LiveOpenGuardBinder().apply {
                setItemListener(
                    onItemListener
                )
            }, null)
            addItemBinder(
                LoveWinNotice::class.java,
                LiveActivityLoveWinBinder().apply {
                    setItemListener(
                        onItemListener
                    )
                }, null
            )
            addItemBinder(KoiWinNotice::class.java, LiveActivityKoiWinBinder().apply {
                setItemListener(
                    onItemListener
                )
            }, null)

            addItemBinder(
                KoiMultipleNotice::class.java,
                LiveActivityKoiMultipleBinder().apply {
                    setItemListener(
                        onItemListener
                    )
                }, null
            )

            addItemBinder(PacketNotice::class.java, LivePacketBinder().apply {
                setItemListener(
                    onItemListener
                )
            }, null)
            addItemBinder(EmojiBean::class.java, LiveVoiceEmojiBinder().apply {
                setItemListener(
                    onItemListener
                )
            }, null)
            addItemBinder(LevelUpNotice::class.java, LiveLevelUpBinder().apply {
                setItemListener(
                    onItemListener
                )
            }, null)
            addItemBinder(
                PkNotice.RefuseNotice::class.java,
                LiveVideoRejectFriendPkBinder().apply {
                    setItemListener(
                        onItemListener
                    )
                }, null
            )
            addItemBinder(
                AttentionAnchorNotice::class.java,
                LiveAttentionAnchorBinder().apply {
                    setItemListener(
                        onItemListener
                    )
                }, null
            )
            addItemBinder(
                AttentionAnchorButton::class.java,
                LiveAttentionAnchorButtonBinder().apply {
                    setItemListener(
                        onItemListener
                    )
                }, null
            )

            addItemBinder(
                LuckyGoddessComeVo::class.java,
                LiveActivityLuckyComeBinder().apply {
                    setItemListener(
                        onItemListener
                    )
                }, null
            )

            //聊天信息
            addItemBinder(ChatMessage::class.java, LiveChatMessageBinder().apply {
                setItemListener(
                    onItemListener
                )
            }, null)
            //@公屏新消息打开
            addItemBinder(ChatPublicAtMessage::class.java, LiveChatMessagePublicAtBinder().apply {
                setItemListener(
                    onItemListener
                )
            }, null)

            addItemBinder(WelcomeMsgVo::class.java, LiveWelcomeMsgBinder().apply {
                setItemListener(
                    onItemListener
                )
            }, null)

            addItemBinder(ThousandMsgVo::class.java, LiveThousandMsgBinder().apply {
                setItemListener(
                    onItemListener
                )
            }, null)

            //语音倍率和星星榜倍率
            addItemBinder(StarRankMultipleNotice::class.java, LiveStarRankMultipleBinder().apply {
                setItemListener(
                    onItemListener
                )
            }, null)

            addItemBinder(JokeRoomBean::class.java, LiveJokeMenuBinder().apply {
                setItemListener(
                    onItemListener
                )
            }, null)


        }
    }

    interface OnItemBinderActionListener {
        /*** 点击用户  */
        fun clickUser(userId: Long, targetIsManager: String)

        /*** 保存文字  */
        fun showCopyDialog(
            clickX: Float,
            view: View,
            copyMessage: String,
            userId: Long,
            nickname: String
        )

        /*** 长按用户  */
        fun longClickUser(sendUserId: Long, nickname: String)
    }

    interface OnChangeListener {
        fun sendPrivateMessageSuccess(data: ChatAtMessage)
        fun sendMessageSuccess(data: ChatMessage)
        fun sendOpenAtSuccess(data: ChatPublicAtMessage)
        /* 添加成功
       * isSendSelf true是自己发送的消息，false收到的消息*/
        fun itemAdd(isSendSelf: Boolean)
    }

    data class CleanDataEvent(var defaultParam: Int)

    init {
        //获取设置值，如果这个值时true，就代表为公聊，false代表为私聊
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LivePublicScreenView)

        isPublicChat = typedArray.getBoolean(R.styleable.LivePublicScreenView_isPublicChat, true)

        inflate(context, R.layout.widget_live_public_screen_view, this)
        init()
        typedArray.recycle()
    }

    override fun onDetachedFromWindow() {
        if (autoScrollDisposable != null) {
            if (!autoScrollDisposable!!.isDisposed) {
                autoScrollDisposable?.dispose()
            }
        }
        autoScrollDisposable = null
        EventBus.getDefault().unregister(this)
        delayTimeUtil?.disposedTime()
        super.onDetachedFromWindow()
    }

}
