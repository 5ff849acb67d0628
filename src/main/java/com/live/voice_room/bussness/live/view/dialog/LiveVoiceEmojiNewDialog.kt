/*
 * Shows a bottom popup with a five-column grid of expressions fetched from LiveApi, and sends the
 * tapped one to the room as an EmojiBean through LiveSendMessageHelper. Before sending, the tap
 * handler checks mic-seat state and records locked seats in the shared companion list anim_seats.
 * A send error, a failure while playShuiQiangEmoji builds its schedule, or the popup leaving the
 * window clears that list. The seat view used for the lock checks arrives through a sticky
 * EventBus event, so the popup registers in onCreate and unregisters in dismiss and
 * onDetachedFromWindow.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.util.common.NotClickDoubleUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.data.bean.EmojiBean
import com.live.voice_room.bussness.chat.listener.ImCallBack
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.Emoji
import com.live.voice_room.bussness.live.data.bean.Expression
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.util.LiveSendMessageHelper
import com.live.voice_room.bussness.live.view.widget.voice.LiveVoiceLinkerItemView
import com.live.voice_room.bussness.live.view.widget.voice.LiveVoiceLinkerView
import com.live.voice_room.event.SendLiveVoiceLinkerView
import com.live.voice_room.util.UserUtil
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import io.reactivex.disposables.Disposable
import java.util.LinkedList
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LiveVoiceEmojiNewDialog(context: Context) : BottomPopupView(context) {
    /**
     * Holds the running expression-list request so a new fetch or dismiss can cancel it.
     */
    private var mDisposable: Disposable? = null
    private val mDataList: MutableList<Expression> = mutableListOf()

    companion object {
        fun showDialog(context: Context?) {
            if (context == null) return
            val dialog = LiveVoiceEmojiNewDialog(context)
            XPopup.Builder(context)
                .hasShadowBg(false)
                .enableDrag(false)
                .asCustom(dialog).show()
        }

        // Seat numbers locked for an emoji send, shared by every instance of the popup; 0 is the
        // host seat, and a type 2 send fills it with all nine numbers 0..8.
        var anim_seats: LinkedList<Int> = LinkedList()
        // One flag per seat index 0..8; setAllPlaying sets all nine, and nothing else in this file
        // reads them.
        var seats_in_playing: BooleanArray = BooleanArray(9)

        /**
         * 将所有麦位标记为正在播放
         */
        fun setAllPlaying() {
            (seats_in_playing.indices).forEach {
                seats_in_playing[it] = true
            }
        }

        /**
         * 水枪表情动画播放
         * @param selectSeat 选择的麦位号
         */
        fun playShuiQiangEmoji(
            selectSeat: Int,
            emojiName: String,
            seatListView: List<LiveVoiceLinkerItemView>
        ) {
            // An exception while building the schedule clears every seat lock so later sends are
            // not blocked.
            runCatching {
                // 播放水枪开始的动画时间
                val startTime = 800
                // 每个位置减少的动画时间
                val decreaseTime = 200
                // 平均动画时间
                val avgTime = 100
                // 每个位置增加的动画时间
                val increaseTime = 500

                // 获取麦位索引
                val seats = ArrayList<Int>()
                // Seat numbers keep the order of the linker list; repeating them 26 times gives a
                // long cycle that the animation walks through seat by seat.
                LiveVoiceLinkerManager.getInstance().getLinerList().forEach { seats.add(it.seatNum) }
                val seatNumList = ArrayList<Int>()
                // 麦位列表重复26次
                for (i in 0..25) {
                    seatNumList.addAll(seats)
                }

                // The walk always covers at least indices 0..23; if selectSeat is not found from
                // index 23 on, indexSeat stays 23 and the walk ends on whatever seat sits there.
                var indexSeat = 23

                // 从下标23开始寻找选择座位在seatNumList中的索引，决定动画的个数
                for (index in indexSeat until seatNumList.size) {
                    // Example: with linker seats 1..8 and selectSeat 3, index 23 is seat 8, 24 is
                    // seat 1, 25 is seat 2 and 26 is seat 3, so indexSeat becomes 26 and 27 steps
                    // are played.
                    if (selectSeat == seatNumList[index]) {
                        indexSeat = index
                        break
                    }
                }

                // --------前几个动画的播放时间逐个递减--------
                val animTime = IntArray(indexSeat + 1)

                // Steps 0..4 run 800, 600, 400, 200 and 100 ms; the minimum array size of 24
                // leaves room for them.
                animTime[0] = startTime
                animTime[1] = animTime[0] - decreaseTime
                animTime[2] = animTime[1] - decreaseTime
                animTime[3] = animTime[2] - decreaseTime
                animTime[4] = 100

                // --------中间的动画播放时间固定--------
                val mRangeItem = animTime.size - 3
                // Steps from 5 up to the last three stay at 100 ms; with 27 steps that is indices
                // 5..23.
                for (i in 5 until mRangeItem) {
                    animTime[i] = avgTime
                }

                // --------最后三个位置每个增加500毫秒--------
                for (index in mRangeItem until animTime.size) {
                    // Each of the last three steps adds 500 ms to the one before, so with 27 steps
                    // they run 600, 1100 and 1600 ms and the walk slows near the selected seat.
                    animTime[index] = animTime[index - 1] + increaseTime
                }

                var delayTime = 0L

                // Each step starts when the previous one ends: step i is posted with a delay equal
                // to the sum of animTime[0] through animTime[i-1].
                animTime.forEachIndexed { index, _ ->
                    // 过程动画
                    Handler(Looper.getMainLooper()).postDelayed({
                        // Seat numbers are 1-based while seatListView is indexed from 0.
                        seatListView?.get(seatNumList[index] - 1)
                            ?.showShuiQiangPngAnim(animTime[index].toLong())
                    }, delayTime)

                    // 记录前一个动画完成需要的时间
                    delayTime += animTime[index]
                }

                // 最终动画需要叠加之前的时间，还有过程动画
                for (i in 0 until 5) {
                    // After the walk, the selected seat plays five more 100 ms animations, each
                    // posted 200 ms after the last.
                    delayTime += 200
                    Handler(Looper.getMainLooper()).postDelayed({
                        seatListView?.get(selectSeat - 1)?.showShuiQiangPngAnim(100)
                    }, delayTime)
                }

                // 只需要放表情动画就好了
                Handler(Looper.getMainLooper()).postDelayed({
                    // The emoji image on the selected seat shows 200 ms after the final one of
                    // those.
                    seatListView?.get(selectSeat - 1)?.showEmojiPng(emojiName, 1)
                }, delayTime + 200)
            }.onFailure {
                anim_seats.clear()
                it.printStackTrace()
            }
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_room_emoji
    }

    override fun onCreate() {
        super.onCreate()
        // Registering delivers the last sticky SendLiveVoiceLinkerView at once; the guard avoids a
        // second registration.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        getData()

    }

    private fun getData() {

        // Cancels a request still running so two responses cannot both rebuild the grid.
        mDisposable?.dispose()
        LiveApi.getInstance().expression_list()?.subscribe(object : HttpObserver<Emoji>() {
            override fun onSubscribe(d: Disposable) {
                mDisposable = d
            }

            override fun onError(e: HttpErrorException) {
                // Error code 1 is dropped without a toast; every other error shows its message.
                if (e.code == 1) {
                    return
                }
                ToastUtil.showMsg(e.message)
            }

            override fun onSuccess(giftInfos: Emoji) {
                // Clearing first makes a repeated fetch replace the entries instead of appending
                // duplicates.
                mDataList.clear()
                mDataList.addAll(giftInfos.result)
                initRecyclerView()
            }
        })
    }

    /**
     * Set from the sticky event; while it is null the stale-lock cleanup in the tap handler is
     * skipped.
     */
    private var liveVoiceLinkerView: LiveVoiceLinkerView? = null

    private fun initRecyclerView() {
        // Runs on every successful fetch, installing a fresh layout manager and adapter over
        // mDataList.
        findViewById<RecyclerView>(R.id.recycle_view).layoutManager = GridLayoutManager(context, 5)
        findViewById<RecyclerView>(R.id.recycle_view).adapter =
            object : BaseQuickAdapter<Expression, BaseViewHolder>(R.layout.item_emoji) {
                override fun convert(holder: BaseViewHolder, item: Expression) {
                    holder.setText(com.chunfeng.live.cavs.R.id.tv_name, item.name)
                    ImageUtil.loadImg(context, holder.getView<ImageView>(com.chunfeng.live.cavs.R.id.iv_img), item.icon)
                }
            }.apply {
                setOnItemClickListener { adapter, _, position ->
                    if (NotClickDoubleUtil.isFastDoubleClick()) return@setOnItemClickListener
                    val data = adapter.data[position] as? Expression ?: return@setOnItemClickListener

                    // 麦上人数少于2人时不能发送此类表情
                    if (LiveVoiceLinkerManager.getInstance().linerList?.let { it.size < 2 } == true && data.type == 2) {
                        ToastUtil.showMsgCenter(R.string.cant_emoji_one)
                        return@setOnItemClickListener
                    }

                    // 获取我的麦位编号
                    val mySeat: Int = LiveVoiceLinkerManager.getInstance().getMySeat()

                    // 如果自己的麦位为-1则说明自己现在没有在麦上
                    if (mySeat == -1) {
                        // Nothing is sent and no message is shown.
                        return@setOnItemClickListener
                    }

                    // 判断锁麦的问题，如果视图中的展示坐的是空的，则应该解锁麦位，否则麦位一直处于不能被点击的状态
                    if (liveVoiceLinkerView != null && anim_seats.size < 9) {
                        // 0代表是主持人的麦位
                        if (mySeat > 0) {
                            // 这个时候应该是空的，那么就解锁麦位
                            if (liveVoiceLinkerView!!.isEmpty(mySeat)) {
                                // Drops a stale lock on the caller's own seat when the seat view
                                // shows it empty; skipped when all nine seats are locked, which is
                                // the type 2 state.
                                anim_seats.remove(mySeat)
                            }
                        } else {
                            // 这个时候应该是空的，那么就解锁麦位
                            if (liveVoiceLinkerView!!.isAnchorEmpty()) {
                                // The host seat 0 is checked through isAnchorEmpty rather than
                                // isEmpty.
                                anim_seats.remove(0)
                            }
                        }
                    }

                    // 如果已经锁住了麦位，则无法操作
                    if (anim_seats.contains(mySeat)) {
                        ToastUtil.showMsgCenter(R.string.cant_emoji)
                        return@setOnItemClickListener
                    }

                    if (data.type == 2) {
                        // A type 2 send needs every seat free, then locks all nine seat numbers so
                        // no other send from this client can start until the locks are cleared.
                        if (anim_seats.isNotEmpty()) {
                            ToastUtil.showMsgCenter(R.string.cant_emoji)
                            return@setOnItemClickListener
                        }

                        for (i in 0..8) {
                            anim_seats.add(i)
                        }
                    } else {
                        // Other types lock only the sender's own seat.
                        anim_seats.add(mySeat)
                    }

                    // 发送表情
                    val roomId = LiveRoomManager.getInstance().getRoomId()
                    val emojiBean = EmojiBean()

                    val seat = EmojiBean.Seat()

                    // The room id goes into userId, and userType is fixed at 4.
                    emojiBean.userId = roomId
                    emojiBean.userType = 4
                    emojiBean.sendUserId = UserUtil.getUserId()
                    emojiBean.nickname = UserUtil.getNickname()
                    emojiBean.platformLevel = UserUtil.getUserInfo().platformLevel
                    emojiBean.wealthLevel = UserUtil.getUserInfo().wealthLevel
                    emojiBean.charmLevel = UserUtil.getUserInfo().charmLevel
                    emojiBean.sex = UserUtil.getUserInfo().sex
                    emojiBean.headimgUrl = UserUtil.getHeadImg()

                    // index is the type minus one and also becomes emojiBean.notify: type 1 keeps
                    // endIndex as the sender's seat, type 2 swaps it for a random seat, type 3
                    // fills resultPoit from getRandomTouzi() and type 4 passes 999 to it.
                    val index = data.type - 1
                    val startIndex = 1
                    var endIndex = LiveVoiceLinkerManager.getInstance().getMySeat()

                    when (index) {
                        1 -> {
                            endIndex = LiveVoiceLinkerManager.getInstance().getRandomSeat()
                        }

                        2 -> {
                            seat.resultPoit = LiveVoiceLinkerManager.getInstance().getRandomTouzi()
                        }

                        3 -> {
                            seat.resultPoit = LiveVoiceLinkerManager.getInstance().getRandomTouzi(999)
                        }
                    }

                    emojiBean.notify = index

                    // 获取房间信息
                    var roomInfo = LiveRoomManager.getInstance().getRoomInfo()!!
                    emojiBean.ownIcon = roomInfo.roomGuardian

                    seat.startIndex = startIndex
                    seat.endIndex = endIndex
                    emojiBean.seat = seat
                    emojiBean.emoji = data

                    LiveSendMessageHelper.sendLiveEmojiInfo(
                        roomId,
                        emojiBean,
                        object : ImCallBack {
                            override fun onSuccess(data: Any) {
                                // Locks are kept after a successful send; this file clears them
                                // only on a send error, on detach or on an animation failure.
                                EventBus.getDefault().post(emojiBean)
                            }

                            override fun onError(errCode: Int, errMsg: String) {
                                // 要解锁麦位
                                anim_seats.clear()
                                val dialogContext = this@LiveVoiceEmojiNewDialog.context
                                when (errCode) {
                                    // Codes 10016 and 120001 share the send_chat_failure text,
                                    // 10017 shows mute_message, and any other code is inserted
                                    // into send_chat_failure_s.
                                    10016, 120001 -> ToastUtil.showMsg(dialogContext.getString(R.string.send_chat_failure))
                                    10017 -> ToastUtil.showMsg(dialogContext.getString(R.string.mute_message))
                                    else -> ToastUtil.showMsg(dialogContext.getString(R.string.send_chat_failure_s,errCode.toString()))
                                }
                            }
                        })
                }
            }.apply {
                setList(mDataList)
            }
    }

    override fun onDetachedFromWindow() {
        // Leaving the window releases every seat lock in the shared list.
        anim_seats.clear()
        EventBus.getDefault().unregister(this)
        super.onDetachedFromWindow()
    }

    /**
     * Being sticky, the latest seat view is delivered on registration as well as on each new post,
     * always on the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEventMainThread(sendLiveVoiceLinkerView: SendLiveVoiceLinkerView) {
        liveVoiceLinkerView = sendLiveVoiceLinkerView.liveVoiceLinkerView
    }

    override fun dismiss() {
        // Cancels a pending expression request so onSuccess cannot rebuild the grid of a dismissed
        // popup.
        mDisposable?.dispose()
        EventBus.getDefault().unregister(this)
        super.dismiss()
    }
}
