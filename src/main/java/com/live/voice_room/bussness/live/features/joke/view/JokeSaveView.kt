/*
 * Shows a panel where the current user picks one recipient from the room's host and voice-linked
 * users, then sends a gift from a server-loaded list to that user. showSaveView makes the panel
 * visible, rebuilds the recipient row through handleUserList and loads gifts through
 * getGiftImgList; handleUserList also reruns whenever the linker manager reports a change. The
 * user list, each row's userSelect flag and currSelectUserId are shared by the tap handlers and
 * the send path: a tap marks one row selected, and sendSaveGift reads that row, checks the cached
 * diamond balance, posts the gift and then fires sendSaveGiftListener. Each gift's giftNumber is
 * chosen from a popup and reset to 1 after a successful send.
 */
package com.live.voice_room.bussness.live.features.joke.view

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.addClickScale
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.setTypeFaceDINExpBold
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.bean.GiftNumberVo
import com.live.voice_room.bussness.live.features.joke.data.JokeApi
import com.live.voice_room.bussness.live.features.joke.data.SendJokeResult
import com.live.voice_room.bussness.live.features.joke.data.bean.JokeGiftBean
import com.live.voice_room.bussness.live.manager.LiveAnchorPkManager
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils

/**
 * 英雄救美view 用户选择礼物赠送
 *
 * @property userList MutableList<JokeSaveUserBean>
 * @property userAdapter BaseQuickAdapter<JokeSaveUserBean, BaseViewHolder>?
 * @property giftList MutableList<JokeGiftBean>
 * @property saveGiftAdapter BaseQuickAdapter<JokeGiftBean, BaseViewHolder>?
 * @property currSelectUserId Long
 * @property backListener Function0<Unit>?
 * @property sendSaveGiftListener Function0<Unit>?
 * @constructor
 */
class JokeSaveView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * One recipient row; userSelect drives the check background and is the flag
     * getGiftReceiverUser reads when sending.
     */
    data class JokeSaveUserBean(var userId: Long, var userIcon: String, var userSelect: Boolean)

    private val userList = mutableListOf<JokeSaveUserBean>()
    private var userAdapter: BaseQuickAdapter<JokeSaveUserBean, BaseViewHolder>? = null
    private val giftList = mutableListOf<JokeGiftBean>()
    private var saveGiftAdapter: BaseQuickAdapter<JokeGiftBean, BaseViewHolder>? = null
    /**
     * Id to preselect when the list is rebuilt; set by showSaveView and updated on every tap, so a
     * selection survives linker changes while that user is still listed.
     */
    private var currSelectUserId: Long = 0

    /**
     * A plain setter function alongside the property; the property's generated setter is renamed
     * with JvmName so the two setBackListener signatures do not clash on the JVM.
     */
    fun setBackListener(v: (() -> Unit)?) { backListener = v }
    @set:JvmName("backListenerSetValue")
    var backListener: (() -> Unit)? = null
    /**
     * Same pairing as backListener, so both Kotlin and Java callers can register the send
     * callback.
     */
    fun setSendSaveGiftListener(v: (() -> Unit)?) { sendSaveGiftListener = v }
    @set:JvmName("sendSaveGiftListenerSetValue")
    var sendSaveGiftListener: (() -> Unit)? = null

    init {
        // Inflates into this view as the root, which is why the later findViewById calls on this
        // view find the layout's children.
        View.inflate(context, R.layout.live_joke_view_save, this)
        findViewById<ImageView>(R.id.backBtn).addClickScale(0.84f, 200L)
        // Back hides the panel itself before notifying the listener, so the listener sees it
        // already gone.
        findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            visibility = GONE
            backListener?.invoke()
        }
        initAdapter()
        // Registered once at construction; onChanger rebuilds the recipient list even while the
        // panel is hidden.
        LiveVoiceLinkerManager.getInstance().setOnGiftLinkerChangerListener(object :
            LiveVoiceLinkerManager.OnLinkerChangerListener {
            override fun onChanger() {
                // 连麦变化，重新赋值
                handleUserList()
            }
        })
    }


    /**
     * Example: showSaveView(42) with user 42 among the host or linkers leaves that row checked;
     * with the default 0, no row is checked until the user taps one.
     */
    fun showSaveView(selectUserId: Long = 0) {
        visibility = VISIBLE
        currSelectUserId = selectUserId
        handleUserList()
        // Gifts are fetched again on every show, not cached between shows.
        getGiftImgList()
    }

    private fun initAdapter() {

        userAdapter = object : BaseQuickAdapter<JokeSaveUserBean, BaseViewHolder>(R.layout.live_joke_view_save_item_user) {
            override fun convert(holder: BaseViewHolder, item: JokeSaveUserBean) {
                ImageUtil.loadCircleImg(context, holder.getView(R.id.userImg), item.userIcon)
                holder.setVisible(R.id.checkBgView, item.userSelect)
                val rootView = holder.getView<View>(R.id.rootView)
                // 处理点击
                rootView.setOnClickListener {
                    val userId = item.userId
                    // Tapping your own id only shows a toast; handleUserList already leaves the
                    // current user out, so this guards any row that still carries that id.
                    if (userId == UserUtil.getUserId()) {
                        ToastUtil.showMsg(R.string.can_not_give_myself)
                        return@setOnClickListener
                    }
                    // Tapping a row that is already selected does nothing, so a selection can be
                    // moved but not cleared by tapping.
                    if (!item.userSelect) {
                        // 取消其他的
                        userAdapter?.data!!.let {
                            for (bean in it) {
                                bean.userSelect = false
                            }
                        }
                        currSelectUserId = item.userId
                        // 设置当前的选中
                        item.userSelect = true
                        userAdapter?.notifyDataSetChanged()
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.userRv).adapter = userAdapter

        saveGiftAdapter = object : BaseQuickAdapter<JokeGiftBean, BaseViewHolder>(R.layout.live_joke_view_save_item_gift) {
            override fun convert(holder: BaseViewHolder, item: JokeGiftBean) {
                ImageUtil.loadImg(context, holder.getView<ImageView>(R.id.giftImg), item.iconUrl)
                holder.setText(R.id.giftNameTv, item.giftName)
                holder.setText(R.id.giftDiamondTv, Utils.getFormatNumber(item.diamondNum))
                holder.getView<TextView>(R.id.numTv).setTypeFaceDINExpBold(context.assets)
                holder.getView<TextView>(R.id.giftDiamondTv).setTypeFaceDINExpBold(context.assets)
                // 处理赠送
                holder.getView<View>(R.id.sendTv).setClickNotDoubleListener {
                    if (UserUtil.isOpenJuvenileMode()) {
                        ToastUtil.showMsg(context.getString(R.string.str_juvenile_use_restrict))
                        return@setClickNotDoubleListener
                    }
                    sendSaveGift(item)
                }

                // 绑定事件
                val numTv = holder.getView<TextView>(R.id.numTv)
                // Shows the count currently stored on the bean, which the popup and a successful
                // send both change before rebinding.
                numTv.text = item.giftNumber.toString()
                val downImg = holder.getView<View>(R.id.downImg)

                numTv.setOnClickListener {
                    // The arrow turns from 180 to 360 on opening; the popup's dismiss listener
                    // turns it from 0 to 180, so it flips once each way.
                    setImgRotate(downImg, 180f, 360f)
                    showGiftNumberDialog(downImg, numTv, item)
                }

            }

        }
        findViewById<RecyclerView>(R.id.saveGiftRv).adapter = saveGiftAdapter

    }

    /**
     * Animates the view's absolute rotation property from start to end over 200 ms.
     */
    private fun setImgRotate(view: View, startRotate: Float, endRotate: Float) {
        val anim = ObjectAnimator.ofFloat(
            view, "rotation", startRotate, endRotate
        )
        anim.duration = 200
        anim.start()
    }

    /**
     * 处理用户列表
     */
    private fun handleUserList() {
        // Rebuilds from scratch: host first, then linkers in the manager's order, skipping the
        // current user each time.
        val linkerList = LiveVoiceLinkerManager.getInstance().getLinerList()
        userList.clear()
        val roomInfo = LiveRoomManager.getInstance().getRoomInfo()
        // userList is already cleared at this point, so with no room info the list stays empty and
        // the adapter is emptied as well.
        val anchorInfo = roomInfo?.liveUserInfo ?: run {
            userAdapter?.setList(userList)
            showUserEmpty(true)
            return
        }
        // 英雄救美需要首先排除自己（这里可能是主播也可能是贵宾）
        if (anchorInfo.userId != UserUtil.getUserId()) {
            userList.add(JokeSaveUserBean(anchorInfo.userId, anchorInfo.headimgUrl, false))
        }
        for (bean in linkerList) {
            if (bean.userId != UserUtil.getUserId()) {
                userList.add(JokeSaveUserBean(bean.userId, bean.headimgUrl, false))
            }
        }

        // Example: currSelectUserId 7 with user 7 listed checks that row and unchecks all others;
        // if 7 has left the room, no row is checked and sending asks for a recipient.
        for (saveUserBean in userList) {
            saveUserBean.userSelect = (saveUserBean.userId == currSelectUserId) && currSelectUserId != UserUtil.getUserId()
        }

        // Only the decoration at index 0 is removed, and a fresh horizontal LinearLayoutManager is
        // set on each rebuild.
        if (findViewById<RecyclerView>(R.id.userRv).itemDecorationCount > 0) {
            findViewById<RecyclerView>(R.id.userRv).removeItemDecorationAt(0)
        }
        findViewById<RecyclerView>(R.id.userRv).layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        userAdapter?.setList(userList)
        // The empty text replaces the list when nobody but the current user is in the room.
        showUserEmpty(userList.isEmpty())
    }

    private fun showUserEmpty(isShow: Boolean) {
        if (isShow) {
            findViewById<TextView>(R.id.userEmptyView).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.userRv).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.userEmptyView).visibility = View.GONE
            findViewById<RecyclerView>(R.id.userRv).visibility = View.VISIBLE
        }
    }

    /**
     * 获取礼物图片
     */
    private fun getGiftImgList() {
        // The request argument is passed as is; the result is tied to a lifecycle through
        // RxUtil.bindLifecycle, and the backticks are needed because as is a Kotlin keyword.
        JokeApi.getInstance().jokeGiftList(2)?.`as`(RxUtil.bindLifecycle())?.subscribe(object : HttpObserver<MutableList<JokeGiftBean>>() {
            override fun onError(e: HttpErrorException?) {
                // Errors only show a toast; the gift list is left unchanged.
                ToastUtil.showMsg(e?.message)
            }

            override fun onSuccess(t: MutableList<JokeGiftBean>?) {
                // A null or empty result keeps the previous gift list, and errors show a message, so
                // stale gifts may stay shown.
                if (!t.isNullOrEmpty()) {
                    giftList.clear()
                    giftList.addAll(t)
                    saveGiftAdapter?.setList(giftList)
                }
            }
        })
    }

    /**
     * 获取选择的用户id，没有则返回0
     */
    private fun getGiftReceiverUser(): Long {
        // Returns the first checked row's id, or 0 when none is checked; sendSaveGift treats any
        // value of 0 or below as no recipient.
        for (saveUserBean in userList) {
            if (saveUserBean.userSelect) {
                return saveUserBean.userId
            }
        }
        return 0
    }


    private fun sendSaveGift(jokeGiftBean: JokeGiftBean) {
        // 如果余额不足
        if (UserUtil.getUserMasonryBalance() < (jokeGiftBean.diamondNum * jokeGiftBean.giftNumber)) {
            ToastUtil.showMsgCenter(R.string.diamond_not_enough)
            return
        }
        val receiverUserId = getGiftReceiverUser()
        // 如果没有选择赠送的用户
        if (receiverUserId <= 0) {
            ToastUtil.showMsgCenter(R.string.joke_select_hero_anchor)
            return
        }
        // Sends the receiver, gift id, chosen count, current room id and the current PK state from
        // the PK manager.
        JokeApi.getInstance().sendJokeSave(
            receiverUserId,
            jokeGiftBean.giftId,
            jokeGiftBean.giftNumber,
            LiveRoomManager.getInstance().getRoomId(),
            LiveAnchorPkManager.getInstance().getCurrPkState()
        )?.`as`(RxUtil.bindLifecycle())?.subscribe(object : HttpObserver<SendJokeResult>() {
            override fun onError(e: HttpErrorException) {
                // Errors with code 1 show no toast here; all other codes show the server message.
                if (e.code != 1) {
                    ToastUtil.showMsg(e.message)
                }
            }

            override fun onSuccess(sendJokeResult: SendJokeResult) {
                // The count goes back to 1 for the next send, and the rows are rebound so numTv
                // shows it.
                jokeGiftBean.giftNumber = 1
                saveGiftAdapter?.notifyDataSetChanged()
                // The cached balance and wealth level are taken from the server reply before the
                // listener is told the send succeeded.
                UserUtil.setUserMasonryBalance(sendJokeResult.diamondAalance)
                UserUtil.getUserInfo().wealthLevel = sendJokeResult.wealthLevel
                sendSaveGiftListener?.invoke()
            }
        })
    }

    /**
     * 送礼数量弹窗
     */
    private fun showGiftNumberDialog(rotateView: View, popupAnchorView: View, giftBean: JokeGiftBean) {
        // Fixed counts, reversed so the popup lists 8888 at the top and 1 at the bottom.
        val giftNumList = mutableListOf<GiftNumberVo>()
        giftNumList.add(GiftNumberVo(1))
        giftNumList.add(GiftNumberVo(10))
        giftNumList.add(GiftNumberVo(66))
        giftNumList.add(GiftNumberVo(188))
        giftNumList.add(GiftNumberVo(520))
        giftNumList.add(GiftNumberVo(1314))
        giftNumList.add(GiftNumberVo(3344))
        giftNumList.add(GiftNumberVo(8888))
        giftNumList.reverse()

        val contentView = LayoutInflater.from(context).inflate(R.layout.live_joke_save_number_dialog, null, false)
        // Width 58dp; height is 30dp per row plus 4dp, so the eight counts give 244dp.
        val popWindow = PopupWindow(
            contentView,
            ViewUtil.dip2px(58f),
            ViewUtil.dip2px(30f) * giftNumList.size + ViewUtil.dip2px(4f)
        )
        popWindow.isOutsideTouchable = true
        // Focusable and outside touchable together let a tap outside the popup dismiss it, which
        // also triggers the arrow rotation back.
        popWindow.isFocusable = true

        val rvGiftNumber = contentView.findViewById<RecyclerView>(R.id.recyclerView)
        rvGiftNumber.layoutManager = LinearLayoutManager(context)
        val adapter: BaseQuickAdapter<GiftNumberVo, BaseViewHolder> =
            object : BaseQuickAdapter<GiftNumberVo, BaseViewHolder>(R.layout.item_joke_number) {
                override fun convert(helper: BaseViewHolder, item: GiftNumberVo) {
                    val tvGiftNumberItem = helper.getView<AppCompatTextView>(R.id.tv_num)
                    tvGiftNumberItem.text = item.num.toString()
                    tvGiftNumberItem.setTypeFaceDINExpBold(context.assets)
                    // The spacer is hidden only on the last row, the count 1.
                    helper.setGone(R.id.item_space, helper.absoluteAdapterPosition == giftNumList.size - 1)
                }

            }
        // The chosen count is written onto the gift bean itself, and the gift list is rebound so
        // numTv shows it and the next send uses it.
        adapter.setOnItemClickListener { adapter, view, position ->
            val checkNum = (adapter.data[position] as GiftNumberVo).num
            giftBean.giftNumber = checkNum
            popWindow.dismiss()
            saveGiftAdapter?.notifyDataSetChanged()
        }
        rvGiftNumber.adapter = adapter
        adapter.setList(giftNumList)
        popWindow.setOnDismissListener {
            setImgRotate(rotateView, 0f, 180f)
        }
        // Drops below numTv, shifted up by 4dp, with TOP and CENTER_HORIZONTAL gravity.
        popWindow.showAsDropDown(popupAnchorView, 0, -ViewUtil.dip2px(4f), Gravity.TOP or Gravity.CENTER_HORIZONTAL)
    }

}
