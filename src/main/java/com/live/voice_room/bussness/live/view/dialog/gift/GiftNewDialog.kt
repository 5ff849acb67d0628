/*
 * Bottom-sheet gift panel that collects receivers, an item and a count, posts the send requests
 * and runs a short combo series. onCreate registers on the EventBus and announces the panel. It
 * then builds the receiver strip, the ViewPager2 pages and the bottom bar, and fetches the user's
 * info, so the fields that showPanel sets must already be in place. The page views report their
 * lists and the tapped item back through listener objects, which keep currGift, currPacket and the
 * chosen positions. send starts a new series id, and sendBatter reuses it with a rising count
 * until closeBatter clears it: on timeout, on a page, count or item change, or on dismiss.
 */
package com.live.voice_room.bussness.live.view.dialog.gift

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.helper.ViewPager2Helper
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.http.basebean.HttpResult
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.FreeGiftInfoVo
import com.live.voice_room.bussness.live.data.bean.GiftInfo
import com.live.voice_room.bussness.live.data.bean.GiftNumberVo
import com.live.voice_room.bussness.live.data.bean.MysteryManStatusVo
import com.live.voice_room.bussness.live.data.bean.PackageInfo
import com.live.voice_room.bussness.live.data.bean.VoiceLianmaiBean
import com.live.voice_room.bussness.live.features.packet.BlueKtView
import com.live.voice_room.bussness.live.features.packet.RedKtView
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.view.dialog.SendThousandMsgDialog
import com.live.voice_room.bussness.live.view.widget.wholewheatgift.WholeWheatDialogGiftAnim
import com.live.voice_room.bussness.live.view.widget.wholewheatgift.WholeWheatGiftAnim
import com.live.voice_room.bussness.pay.activity.RechargeMasonryNewActivity
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import com.live.voice_room.event.DiamondBus
import com.live.voice_room.util.UserUtil
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import io.reactivex.Observable
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.UUID
import kotlin.jvm.internal.Ref

/**
 * Gift panel: pick receivers (anchor and seats, or one given user), a gift from the shop or the
 * backpack, a count, and send. Gifts with a combo effect can be sent again from the combo button.
 * In a room a third page sends red packets. roomId -1 means a private chat: the chat pane is told
 * of each gift sent.
 */
class GiftNewDialog(context: Context) : BottomPopupView(context) {

    /**
     * -1 outside a room (private chat).
     */
    var roomId: Long = 0L
        /**
         * Set only by showPanel, before the panel is shown.
         */
        private set

    /**
     * A receiver fixed by the caller (0 when none): a card, a seat menu or a link.
     */
    private var fixedUserId = 0L
    /**
     * Head image and name of the fixed receiver, shown in the single-receiver row and copied into
     * its list entry.
     */
    private var fixedUserHead = ""
    private var fixedUserName = ""
    /**
     * Passed to the shop page's getGifts so that gift starts chosen; 0 when none.
     */
    private var preselectGiftId = 0

    /**
     * The receiver given by a link (0 when none); red packets go to it instead of the chosen
     * receivers.
     */
    @get:JvmName("redPacketUrlIdValue")
    val redPacketUrlId: Long
        get() = getRedPacketUrlId()
    /**
     * Backing value; showPanel fills it with the link's receiver, otherwise 0.
     */
    private var mRedPacketUrlId = 0L

    /**
     * The property above renames its JVM getter so it does not clash with this function's
     * signature.
     */
    fun getRedPacketUrlId(): Long = mRedPacketUrlId

    /**
     * Kept so event handlers and other views can reach the page adapters and reload the backpack.
     */
    var mGiftItemView: GiftItemView? = null
    var mPacketItemView: PacketItemView? = null

    /**
     * The shop list and the position of the chosen gift.
     */
    private var giftInfoList: MutableList<GiftInfo> = ArrayList()
    var selGiftPos = 0
    private var currGift: GiftInfo? = null
    /**
     * Image of the chosen shop cell: the start point of the flight animation, and handed to the
     * send observers.
     */
    private var currCheckGiftImageView: ImageView? = null

    /**
     * The free gift of the shop list, if any, and its position.
     */
    var freeGiftBean: GiftInfo? = null
    /**
     * Stays -1 until the shop page reports a free gift; onFreeGiftInfo refreshes a row only when
     * it is 0 or more.
     */
    private var freeGiftPos = -1

    /**
     * The backpack list and the position of the chosen item.
     */
    var packageInfoList: MutableList<PackageInfo> = ArrayList()
    var selPacketPos = 0
    private var currPacket: PackageInfo? = null
    /**
     * Image of the chosen backpack cell, used like currCheckGiftImageView for backpack sends.
     */
    var currCheckPackageGiftImageView: ImageView? = null

    /**
     * Set by the red packet page after it spent backpack gifts.
     */
    var needRefreshPackage = false

    /**
     * Every seat (and the anchor) is chosen: the gift flies to all seats.
     */
    var isSendAll = false
        /**
         * Derived only by updateSendAll from the checked entries.
         */
        private set
    /**
     * Sends carry mode 2 while this is on and mode 1 otherwise; it changes only through
     * setMysteryMenOpen.
     */
    var isOpenMysteryMen = false
        private set
    /**
     * Sent as "1" with each gift while on; setSyncViewShow clears it when the chosen item cannot
     * be synced.
     */
    private var isSync = false

    private val micAdapter = GiftNewDialogMicAdapter()
    /**
     * The count sent per receiver; starts at 1.
     */
    private var selectNum = 1
    /**
     * Fixed count choices: num is the value sent, the text is what the list shows.
     */
    private val giftNumList = mutableListOf(
        GiftNumberVo(1, "1"), GiftNumberVo(10, "10"), GiftNumberVo(66, "66"), GiftNumberVo(99, "99"),
        GiftNumberVo(188, "188"), GiftNumberVo(520, "520"), GiftNumberVo(1314, "1314")
    )

    /**
     * Combo state: the series id, the count so far and the countdown that ends the series.
     */
    private var batterNum = 0
    /**
     * Empty means no series is running, and sendBatter then refuses to send.
     */
    private var sameBatterId = ""
    /**
     * Tells sendBatter whether to resend from the backpack or from the shop.
     */
    private var batterIsPacket = false
    /**
     * Main-looper handler, so the combo timeout runs on the UI thread.
     */
    private val batterHandler = Handler(Looper.getMainLooper())
    /**
     * A single Runnable instance, so removeCallbacks can cancel a pending timeout.
     */
    private val closeBatterTask = Runnable { closeBatter() }

    override fun getImplLayoutId(): Int = R.layout.dialog_gift_new

    override fun onCreate() {
        super.onCreate()
        // The check avoids registering the same subscriber twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // Announces that the panel is open; onDismiss posts false.
        EventBus.getDefault().post(GiftDialogShowBus(true))
        initReceivers()
        initPages()
        initBottom()
        UserApi.getInstance().getUserInfo(UserUtil.getUserId(), true, 1, 1)
            .subscribe(GiftNewDialogInitDataObserver())
    }

    ///////////////////////////////////////////////////////////////////////////
    // Receivers
    ///////////////////////////////////////////////////////////////////////////

    private fun initReceivers() {
        val rvMic = findViewById<RecyclerView>(R.id.rv_mic)
        rvMic.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rvMic.adapter = micAdapter
        // Each tap toggles one entry, so several receivers can be chosen at once.
        micAdapter.setOnItemClickListener { _, _, position ->
            val item = micAdapter.data[position]
            item.isGiftCheck = !item.isGiftCheck
            micAdapter.notifyItemChanged(position)
            updateSendAll()
        }
        val tvAllMic = findViewById<TextView>(R.id.tv_all_mic)
        tvAllMic.setClickNotDoubleListener {
            // Selects everyone unless everyone is already selected, in which case it clears all;
            // e.g. 2 of 3 checked become 3 of 3.
            val checkAll = !micAdapter.data.all { it.isGiftCheck }
            micAdapter.data.forEach { it.isGiftCheck = checkAll }
            micAdapter.notifyDataSetChanged()
            updateSendAll()
        }

        val singleView = findViewById<View>(R.id.cl_receiver_single)
        // A private chat, or a fixed receiver who is neither the anchor nor on a seat, gets a
        // one-entry receiver list.
        if (roomId == -1L || (fixedUserId > 0 && !isOnMic(fixedUserId))) {
            // One receiver only: the chat friend, or a user who is not on a seat.
            rvMic.visibility = View.GONE
            tvAllMic.visibility = View.GONE
            singleView.visibility = View.VISIBLE
            ImageUtil.loadCircleImg(context, findViewById(R.id.iv_receive_head), fixedUserHead)
            findViewById<TextView>(R.id.tv_receive_name).text = fixedUserName
            // The lone receiver still goes into micAdapter, checked, so getCheckedReceivers and
            // the id string work the same in both layouts.
            micAdapter.setList(listOf(VoiceLianmaiBean().apply {
                userId = fixedUserId
                headimgUrl = fixedUserHead
                nickname = fixedUserName
                isGiftCheck = true
            }))
        } else {
            singleView.visibility = View.GONE
            rvMic.visibility = View.VISIBLE
            tvAllMic.visibility = View.VISIBLE
            micAdapter.setList(buildMicList())
        }
        // Works out the send-all state for the starting selection.
        updateSendAll()
    }

    private fun isOnMic(userId: Long): Boolean {
        // The anchor counts as being on a seat.
        if (LiveRoomManager.instance.roomInfo?.liveUserInfo?.userId == userId) return true
        return LiveVoiceLinkerManager.instance.linerList.any { it.userId == userId }
    }

    /**
     * The anchor first (seat -1), then the seats in order; the current user is left out. The
     * fixed receiver, or else the anchor, starts chosen.
     */
    private fun buildMicList(): MutableList<VoiceLianmaiBean> {
        val list = mutableListOf<VoiceLianmaiBean>()
        val anchor = LiveRoomManager.instance.roomInfo?.liveUserInfo
        // The current user is never offered as a receiver, even when they are the anchor.
        if (anchor != null && anchor.userId != UserUtil.getUserId()) {
            list.add(VoiceLianmaiBean().apply {
                userId = anchor.userId
                headimgUrl = anchor.headimgUrl
                nickname = anchor.nickname
                seatNum = -1
            })
        }
        val seats = LiveVoiceLinkerManager.instance.linerList
            .filter { it.userId != UserUtil.getUserId() }
            .sortedWith(GiftNewDialogSeatComparator())
        seats.forEach { seat ->
            list.add(VoiceLianmaiBean().apply {
                userId = seat.userId
                headimgUrl = seat.headimgUrl
                nickname = seat.nickname
                seatNum = seat.seatNum
            })
        }
        // The fixed receiver wins, then the anchor; 0 matches no one.
        val preselect = if (fixedUserId > 0) fixedUserId else anchor?.userId ?: 0L
        list.forEach { it.isGiftCheck = it.userId == preselect }
        // If the preselected user is not in the list, e.g. the current user is the anchor, the
        // first entry is checked so a send has a receiver.
        if (list.none { it.isGiftCheck } && list.isNotEmpty()) list[0].isGiftCheck = true
        return list
    }

    private fun updateSendAll() {
        val data = micAdapter.data
        // Needs a room and at least two entries, all checked; e.g. anchor plus one seat both
        // checked gives true, while a single checked entry gives false.
        isSendAll = roomId != -1L && data.size > 1 && data.all { it.isGiftCheck }
        findViewById<TextView>(R.id.tv_all_mic).isSelected = isSendAll
    }

    private fun getCheckedReceivers(): List<VoiceLianmaiBean> = micAdapter.data.filter { it.isGiftCheck }

    /**
     * The chosen receivers' ids, comma separated.
     */
    @get:JvmName("receiveUserIdsAllStrValue")
    val receiveUserIdsAllStr: String
        get() = getReceiveUserIdsAllStr()

    fun getReceiveUserIdsAllStr(): String {
        // E.g. receivers 12 and 34 give "12,34"; with none checked the result is empty.
        return getCheckedReceivers().joinToString(",") { it.userId.toString() }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Pages: shop, backpack, red packets
    ///////////////////////////////////////////////////////////////////////////

    private fun initPages() {
        // Tab titles are in the same order as the pages added below.
        val titles = mutableListOf(context.getString(R.string.gift), context.getString(R.string.gift_tab_package))
        val pages = mutableListOf<View>()

        val giftItemView = GiftItemView(context)
        giftItemView.layoutParams = FrameLayout.LayoutParams(-1, -1)
        giftItemView.mGiftFuncListener = object : GiftItemView.GiftFuncListener {
            override fun freeGift(freePosition: Int, bean: GiftInfo) {
                freeGiftPos = freePosition
                freeGiftBean = bean
            }

            override fun currCheckGiftImageView(holder: BaseViewHolder, bean: GiftInfo) {
                currCheckGiftImageView = holder.getView(R.id.iv_img)
            }

            override fun setGiftInfoList(infoList: MutableList<GiftInfo>) {
                giftInfoList = infoList
                // An empty shop list drops the chosen gift, so sends stop at its null check.
                if (infoList.isEmpty()) currGift = null
            }

            override fun onItemClick(position: Int, bean: GiftInfo) {
                // A different position, or a new bean at the same position, ends the running combo
                // so it cannot resend another gift.
                if (selGiftPos != position || currGift != bean) closeBatter()
                selGiftPos = position
                currGift = bean
                giftItemView.getGiftAdapter()?.notifyDataSetChanged()
                setSyncViewShow()
            }
        }
        mGiftItemView = giftItemView
        pages.add(giftItemView)

        val packetItemView = PacketItemView(context)
        packetItemView.layoutParams = FrameLayout.LayoutParams(-1, -1)
        packetItemView.mPacketFuncListener = object : PacketItemView.PacketFuncListener {
            override fun onItemClick(position: Int, bean: PackageInfo) {
                if (selPacketPos != position || currPacket != bean) closeBatter()
                selPacketPos = position
                currPacket = bean
                packetItemView.getPacketAdapter()?.notifyDataSetChanged()
                setSyncViewShow()
            }

            override fun setPacketInfoList(list: List<PackageInfo>) {
                // Shares a list that is already mutable instead of copying it, so the quantities
                // changed here are the page's own entries.
                packageInfoList = if (list is MutableList<PackageInfo>) list else list.toMutableList()
                if (list.isEmpty()) currPacket = null
            }

            override fun currCheckGiftImageView(holder: BaseViewHolder, bean: PackageInfo) {
                currCheckPackageGiftImageView = holder.getView(R.id.iv_img)
            }
        }
        mPacketItemView = packetItemView
        pages.add(packetItemView)

        // The red packet page exists only in a live room, never in a chat.
        if (roomId != -1L && LiveRoomManager.instance.isLiveRoom()) {
            titles.add(context.getString(R.string.gift_tab_red_packet))
            pages.add(createRedPacketPage())
        }

        val viewPager = findViewById<ViewPager2>(R.id.viewpager2Gift)
        val pageAdapter = GiftNewDialogPageAdapter()
        viewPager.adapter = pageAdapter
        // Keeps every page alive, so switching tabs does not rebuild the lists.
        viewPager.offscreenPageLimit = pages.size
        pageAdapter.setList(pages)
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Any page change ends the combo series.
                closeBatter()
                // The bottom bar (count and send) serves the shop and the backpack only.
                findViewById<View>(R.id.ll_send).visibility = if (position <= 1) View.VISIBLE else View.GONE
                // Reloads the backpack once after the red packet page used items from it.
                if (position == 1 && needRefreshPackage) {
                    needRefreshPackage = false
                    packetItemView.refreshPackage()
                }
                setSyncViewShow()
            }
        })

        val magicIndicator = findViewById<MagicIndicator>(R.id.magicIndicator)
        val navigator = CommonNavigator(context)
        navigator.adapter = GiftNewDialogCommonNavigatorAdapter(titles, this)
        magicIndicator.navigator = navigator
        // Links the tab strip and the pager so that they follow each other.
        ViewPager2Helper.bind(magicIndicator, viewPager)

        // Loads the shop with the preselected gift, then the backpack.
        giftItemView.getGifts(preselectGiftId)
        packetItemView.refreshPackage()
    }

    /**
     * Red packet page: choose a backpack-gift packet or a diamond packet.
     */
    private fun createRedPacketPage(): View {
        val page = LinearLayout(context)
        page.orientation = LinearLayout.VERTICAL
        page.layoutParams = FrameLayout.LayoutParams(-1, -1)
        val chooser = RedPacketItemView(context)
        val container = FrameLayout(context)
        page.addView(chooser, LinearLayout.LayoutParams(-1, -2))
        // Height 0 with weight 1 lets the container fill the space below the chooser.
        page.addView(container, LinearLayout.LayoutParams(-1, 0, 1f))
        chooser.mRedPacketListener = object : RedPacketItemView.RedPacketListener {
            override fun onItemClick(position: Int) {
                // Swaps in a new form on each choice: position 0 gives RedKtView and any other
                // position gives BlueKtView, each given this panel.
                container.removeAllViews()
                val packetView: View = if (position == 0) RedKtView(context, this@GiftNewDialog) else BlueKtView(context, this@GiftNewDialog)
                container.addView(packetView, FrameLayout.LayoutParams(-1, -1))
            }
        }
        return page
    }

    private fun currentPage(): Int = findViewById<ViewPager2>(R.id.viewpager2Gift).currentItem

    /**
     * The sync option shows only for a chosen gift that may be synced, in a room.
     */
    fun setSyncViewShow() {
        val tvSync = findViewById<TextView>(R.id.tv_sync) ?: return
        // On the backpack page the chosen backpack entry is the item, but only if the backpack has
        // entries; on the other pages it is the chosen shop gift.
        val item: GiftInfo? = if (currentPage() == 1) {
            if (packageInfoList.isEmpty()) null else currPacket
        } else currGift
        // Only syncStatus 1 counts as syncable, and never in a chat.
        val show = roomId != -1L && item != null && item.syncStatus == 1
        tvSync.visibility = if (show) View.VISIBLE else View.GONE
        if (!show) {
            // Hiding the option also turns sync off, so a hidden choice is never sent.
            isSync = false
            tvSync.isSelected = false
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Bottom bar: balance, count, mystery, sync, send and combo
    ///////////////////////////////////////////////////////////////////////////

    private fun initBottom() {
        // Shows the stored balance at once; DiamondBus events update it later.
        updateDiamondNum(UserUtil.getDiamond())
        findViewById<TextView>(R.id.tv_diamond).setClickNotDoubleListener {
            RechargeMasonryNewActivity.openAct(context)
        }

        val rvGiftNum = findViewById<RecyclerView>(R.id.rv_gift_num)
        val tvGiftNum = findViewById<TextView>(R.id.tv_gift_num)
        rvGiftNum.layoutManager = LinearLayoutManager(context)
        val numAdapter = GiftNewDialogGiftNumAdapter(giftNumList)
        numAdapter.setList(giftNumList)
        numAdapter.setOnItemClickListener { _, _, position ->
            selectNum = giftNumList[position].num
            tvGiftNum.text = selectNum.toString()
            rvGiftNum.visibility = View.GONE
            // A new count ends the running combo, so the series never mixes counts.
            closeBatter()
        }
        rvGiftNum.adapter = numAdapter
        tvGiftNum.text = selectNum.toString()
        tvGiftNum.setClickNotDoubleListener {
            rvGiftNum.visibility = if (rvGiftNum.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }

        val ivMystery = findViewById<ImageView>(R.id.iv_mystery)
        // The mystery option is hidden in a private chat.
        ivMystery.visibility = if (roomId == -1L) View.GONE else View.VISIBLE
        ivMystery.setClickNotDoubleListener {
            if (isOpenMysteryMen) {
                setMysteryMenOpen(false)
            } else {
                // Turning it on waits for the server's approval, and an error shows its message;
                // turning it off is local only.
                LiveApi.instance.checkOpenMysteryMan(roomId).subscribe(object : HttpObserver<Any>() {
                    override fun onSuccess(t: Any?) {
                        setMysteryMenOpen(true)
                    }

                    override fun onError(e: HttpErrorException) {
                        ToastUtil.showMsg(e.message)
                    }
                })
            }
        }

        val tvSync = findViewById<TextView>(R.id.tv_sync)
        tvSync.setClickNotDoubleListener {
            isSync = !isSync
            tvSync.isSelected = isSync
        }
        setSyncViewShow()

        findViewById<TextView>(R.id.tv_send).setClickNotDoubleListener { send() }
        // Uses a plain click listener, so every tap reaches sendBatter.
        findViewById<TextView>(R.id.tv_combo_send).setOnClickListener { sendBatter() }
    }

    fun updateDiamondNum(diamond: String?) {
        // Null or non-numeric text changes nothing; a number is stored as the balance, then shown.
        val value = diamond?.toLongOrNull() ?: return
        UserUtil.setUserMasonryBalance(value)
        findViewById<TextView>(R.id.tv_diamond)?.text = value.toString()
    }

    fun setMysteryMenOpen(open: Boolean) {
        isOpenMysteryMen = open
        findViewById<ImageView>(R.id.iv_mystery)?.isSelected = open
    }

    fun balanceNotEnough() {
        GiftBalanceEnoughDialog.showDialog(context)
    }

    private fun send() {
        // Sending closes the count list if it is open.
        findViewById<RecyclerView>(R.id.rv_gift_num).visibility = View.GONE
        val receivers = getCheckedReceivers()
        if (receivers.isEmpty()) {
            ToastUtil.showMsg(context.getString(R.string.please_select3))
            return
        }
        // A receiver equal to the current user stops the send.
        if (receivers.any { it.userId == UserUtil.getUserId() }) {
            ToastUtil.showMsgCenter(R.string.can_not_give_myself)
            return
        }
        // Each send tap ends any series and starts a fresh one with a new UUID and count 1.
        closeBatter()
        sameBatterId = UUID.randomUUID().toString()
        batterNum = 1
        // Only pages 0 and 1 send; the red packet page hides this button.
        when (currentPage()) {
            0 -> sendShopGift(receivers, false)
            1 -> sendPacketGift(receivers, false)
        }
    }

    /**
     * One more of the same gift in the running combo series.
     */
    private fun sendBatter() {
        val receivers = getCheckedReceivers()
        // A tap after the series ended (empty id) or with no receivers only resets the combo
        // state.
        if (receivers.isEmpty() || sameBatterId.isEmpty()) {
            closeBatter()
            return
        }
        // The series count rises with each combo tap; e.g. a send followed by two combo taps
        // reaches 3.
        batterNum++
        if (batterIsPacket) sendPacketGift(receivers, true) else sendShopGift(receivers, true)
    }

    private fun sendShopGift(receivers: List<VoiceLianmaiBean>, isBatter: Boolean) {
        val gift = currGift ?: return
        // giftType 90 is handled as the free gift: one per receiver, whatever count is chosen.
        val isFreeGift = gift.giftType == 90
        val quantity = if (isFreeGift) 1 else selectNum
        // E.g. 2 free gifts left and 3 receivers are refused.
        if (isFreeGift && gift.freeGiftNum < receivers.size) {
            ToastUtil.showMsg(context.getString(R.string.gift_cant_send))
            return
        }
        // E.g. count 10 to 3 receivers gives 30, the total handed to the observer.
        val totalNum = quantity * receivers.size
        // Sends the id string, the gift, the count (twice), the room, the series count and id, the
        // send-all and sync flags, and mode 2 for mystery or 1 otherwise.
        val request = LiveApi.instance.giftHandsel(
            getReceiveUserIdsAllStr(), gift.giftId, quantity, roomId, batterNum, quantity, 0,
            sameBatterId, if (isSendAll) "1" else "0", if (isSync) "1" else "0",
            if (isOpenMysteryMen) 2 else 1
        )
        val imageView = currCheckGiftImageView
        // Combo taps with a known cell image use the combo observer; the first send, or a missing
        // image, uses the send observer, which also gets the receiver count.
        if (isBatter && imageView != null) {
            request.subscribe(GiftNewDialogComboGiftObserver(this, imageView, gift, gift.iconUrl ?: "", totalNum))
        } else {
            @Suppress("UNCHECKED_CAST")
            (request as Observable<HttpResult<String?>>).subscribe(
                GiftNewDialogSendGiftObserver(this, imageView, gift, gift.iconUrl ?: "", totalNum, isFreeGift,
                    Ref.IntRef().apply { element = receivers.size })
            )
        }
        // Only gifts with a combo effect, and never the free one, show the combo button.
        if (gift.batterEffect != 0 && !isFreeGift) startBatter(false)
    }

    private fun sendPacketGift(receivers: List<VoiceLianmaiBean>, isBatter: Boolean) {
        val packet = currPacket ?: return
        val adapter = mPacketItemView?.getPacketAdapter()
        // actionType 3 is used by the sender, one at a time, and nothing goes to the receivers.
        if (packet.actionType == 3) {
            // A noble trial card is used by the sender, not given.
            if (packet.giftQuantity <= 0) return
            // Takes one card off locally before the request, and the list shows it at once.
            packet.giftQuantity = packet.giftQuantity - 1
            adapter?.notifyDataSetChanged()
            LiveApi.instance.useNobleCard(packet.giftId.toLong())
                .subscribe(GiftNewDialogUseNobleCardObserver(packet, adapter, this))
            return
        }
        if (packet.actionType == 2) {
            // A thousand-mile message card is used by the sender: its message reaches every room.
            SendThousandMsgDialog.showDialog(context, packet.giftId)
            // Closes the panel so the message dialog is in front.
            dismiss()
            return
        }
        // E.g. count 10 to 3 receivers needs 30 of the item.
        val trueSendNumber = selectNum * receivers.size
        if (packet.giftQuantity < trueSendNumber) {
            ToastUtil.showMsg(context.getString(R.string.gift_cant_send))
            // A shortfall also ends the combo, so the button does not keep failing.
            closeBatter()
            return
        }
        // Deducted locally before the request; the observers get the packet and the amount.
        packet.giftQuantity = packet.giftQuantity - trueSendNumber
        adapter?.notifyDataSetChanged()
        // Unlike the shop call, this one carries an extra fixed "1" before the sync flag.
        val request = LiveApi.instance.giftHandsel2(
            getReceiveUserIdsAllStr(), packet.giftId, selectNum, roomId, batterNum, selectNum, 0,
            sameBatterId, if (isSendAll) "1" else "0", "1", if (isSync) "1" else "0",
            if (isOpenMysteryMen) 2 else 1
        )
        val imageView = currCheckPackageGiftImageView
        if (isBatter && imageView != null) {
            request.subscribe(
                GiftNewDialogComboPackageObserver(this, packet, trueSendNumber, imageView, packet.iconUrl ?: "", trueSendNumber)
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            (request as Observable<HttpResult<String?>>).subscribe(
                GiftNewDialogSendPackageObserver(this, packet, trueSendNumber, imageView, packet.iconUrl ?: "", trueSendNumber)
            )
        }
        // A backpack item with a combo effect starts a series that resends from the backpack.
        if (packet.batterEffect != 0) startBatter(true)
    }

    /**
     * Shows the combo button; it goes away 3 s after the last tap.
     */
    private fun startBatter(isPacket: Boolean) {
        batterIsPacket = isPacket
        findViewById<TextView>(R.id.tv_combo_send)?.visibility = View.VISIBLE
        // INVISIBLE keeps the send button's space, so the bar does not shift.
        findViewById<TextView>(R.id.tv_send)?.visibility = View.INVISIBLE
        batterHandler.removeCallbacks(closeBatterTask)
        // Each send restarts the 3 s timer; e.g. taps at 0 s and 2 s close the combo at 5 s.
        batterHandler.postDelayed(closeBatterTask, 3000)
    }

    /**
     * Ends the combo series.
     */
    fun closeBatter() {
        // Cancels the pending timeout so it cannot close a later series.
        batterHandler.removeCallbacks(closeBatterTask)
        batterNum = 0
        sameBatterId = ""
        findViewById<TextView>(R.id.tv_combo_send)?.visibility = View.GONE
        findViewById<TextView>(R.id.tv_send)?.visibility = View.VISIBLE
    }

    /**
     * Flies the chosen gift from the panel to every seat (whole-mic send).
     */
    @JvmOverloads
    fun sendWholeWheatAnim(imageView: ImageView?, isGift: Boolean = true) {
        // No animation in a chat or without a cell image.
        if (imageView == null || roomId == -1L) return
        // isGift picks the icon of the shop choice or of the backpack choice; with no icon there
        // is no animation.
        val icon = (if (isGift) currGift?.iconUrl else currPacket?.iconUrl) ?: return
        val location = IntArray(2)
        // The cell's position on screen is where the flight starts.
        imageView.getLocationOnScreen(location)
        WholeWheatDialogGiftAnim.instance.addAnim(
            WholeWheatGiftAnim.ItemObject(
                WholeWheatGiftAnim.ItemView(imageView.width, imageView.height, icon, location),
                UserUtil.getUserId(),
                1f,
                getCheckedReceivers().map { it.userId }
            )
        )
    }

    ///////////////////////////////////////////////////////////////////////////
    // Events
    ///////////////////////////////////////////////////////////////////////////

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDiamondBus(event: DiamondBus) {
        updateDiamondNum(event.diamond)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMysteryManStatus(event: MysteryManStatusVo) {
        setMysteryMenOpen(event.isOpen)
    }

    /**
     * The free gift countdown ticks: show the time left and the count on the free gift.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFreeGiftInfo(event: FreeGiftInfoVo) {
        val bean = freeGiftBean ?: return
        // E.g. duration 60000 and oldLocalTime 15 give 60 - 15 = 45; a negative result is shown as
        // 0.
        val left = event.duration / 1000 - event.oldLocalTime
        bean.freeCountDownTime = if (left > 0) left else 0
        bean.freeGiftNum = event.userFreeGiftNum
        // Only the free gift's row is redrawn, and only once its position is known.
        if (freeGiftPos >= 0) mGiftItemView?.getGiftAdapter()?.notifyItemChanged(freeGiftPos)
    }

    override fun onDismiss() {
        // Cancels the combo timer so it does not run after the panel is gone.
        closeBatter()
        EventBus.getDefault().post(GiftDialogShowBus(false))
        // Unregisters only if registered, matching the guarded register in onCreate.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDismiss()
    }

    companion object {
        /**
         * In a room, for the anchor and the seats.
         */
        fun showDialog(context: Context?, roomId: Long) {
            // No fixed receiver, no preselected gift and no link receiver.
            showPanel(context, roomId, 0L, "", "", 0, 0L)
        }

        /**
         * For one user: the card or seat menu in a room, or the chat friend (roomId -1).
         */
        fun showDialog(context: Context?, roomId: Long, headimgUrl: String, nickname: String, userId: Long) {
            showPanel(context, roomId, userId, headimgUrl, nickname, 0, 0L)
        }

        /**
         * From a link: the gift giftId preselected for receiveUserId.
         */
        fun showDialog(
            context: Context?, roomId: Long, giftId: Int, receiveUserId: Long,
            receiveUserHead: String, receiveUserName: String
        ) {
            // The link's receiver is both the fixed receiver and redPacketUrlId.
            showPanel(context, roomId, receiveUserId, receiveUserHead, receiveUserName, giftId, receiveUserId)
        }

        private fun showPanel(
            context: Context?, roomId: Long, userId: Long, head: String, name: String,
            giftId: Int, redPacketUrlId: Long
        ) {
            // Shows nothing without a context or when UserUtil.isLoginToDialog() returns false.
            if (context == null || !UserUtil.isLoginToDialog()) return
            val dialog = GiftNewDialog(context)
            // These are set before show, so the setup in onCreate reads them.
            dialog.roomId = roomId
            dialog.fixedUserId = userId
            dialog.fixedUserHead = head
            dialog.fixedUserName = name
            dialog.preselectGiftId = giftId
            dialog.mRedPacketUrlId = redPacketUrlId
            XPopup.Builder(context)
                .hasShadowBg(false)
                .isDestroyOnDismiss(true)
                .asCustom(dialog)
                .show()
        }
    }
}
