/*
 * Shows a floating, auto-looping banner of red-packet pages with a total-count badge and a page
 * indicator, placed inside a ConstraintLayout parent. Callers pass packet counts through
 * showPacketList, and add or remove a type-3 entry through addGoddess and removeLuckyGoddess. Each
 * of these paths rewrites bannerItems, then pushes it to the adapter and resizes the indicator
 * through updateAdapter. Tapping a type 1 or 2 page asks the server to open one packet. On success
 * the matching counter drops, and the banner is either rebuilt or, once both counters reach zero,
 * cleared of packet pages.
 */
package com.live.voice_room.bussness.live.features.packet.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.privador.library.util.common.NotClickDoubleUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.live.features.packet.adapter.PacketWheelAdapter
import com.live.voice_room.bussness.live.features.packet.adapter.PacketWheelItem
import com.live.voice_room.bussness.live.features.packet.data.PacketApi
import com.live.voice_room.bussness.live.features.packet.data.bean.PacketOneResultBean
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.util.UserUtil
import com.youth.banner.listener.OnPageChangeListener
import kotlinx.android.synthetic.main.live_packet_widget_packet_open.view.*

class PacketWheelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    // Counts last passed to showPacketList. openPacket decrements them, and update rebuilds the
    // banner from them.
    private var giftRedPacketNum = 0
    private var diamondRedPacketNum = 0
    // Shared backing list for the banner adapter. These methods keep at most seven type-1 pages
    // plus at most one type-3 entry in it.
    private var bannerItems: MutableList<PacketWheelItem> = ArrayList()

    init {
        initBanner(context)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Stops ancestors from intercepting the gesture, so swipes on the banner stay with the
        // banner.
        parent.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(ev)
    }

    // The casts require the parent to be a ConstraintLayout. The view's bottom is anchored 196dp
    // above the parent's bottom and its end to the parent's end.
    private fun toLayout() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(parent as ConstraintLayout)
        if (LiveRoomManager.getInstance().isVideoLive()) {
            constraintSet.connect(
                id,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM,
                ViewUtil.dip2px(196f)
            )

        } else {
            constraintSet.connect(
                id,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM,
                ViewUtil.dip2px(196f)
            )
        }
        constraintSet.connect(
            id,
            ConstraintSet.END,
            ConstraintSet.PARENT_ID,
            ConstraintSet.END
        )

        constraintSet.applyTo(parent as ConstraintLayout)
    }

    private fun initBanner(context: Context) {
        // Inflation must come first, because banner, flowIndicator and numTv used below come from
        // this layout.
        inflate(context, R.layout.live_packet_widget_packet_open, this)


        banner.isAutoLoop(true)
            .addOnPageChangeListener(object : OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {

                    // Skips positions beyond the indicator's current dot count.
                    if (position < flowIndicator.count) {
                        flowIndicator.setSeletion(position)
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {}

            })

        (banner as com.youth.banner.Banner<PacketWheelItem, PacketWheelAdapter<Any>>).setAdapter(PacketWheelAdapter(bannerItems))
        banner.setOnBannerListener { _, position ->
            if (bannerItems.isEmpty()) {
                return@setOnBannerListener
            }
            if (NotClickDoubleUtil.isFastDoubleClick()) {
                return@setOnBannerListener
            }
            if (bannerItems.size > position) {
                val itemData = bannerItems[position]
                // Types 1 and 2 both open one packet. Other types, such as the type-3 entry, do
                // nothing on tap.
                when (itemData.type) {
                    1 -> {
                        openPacket()
                    }
                    2 -> {
                        openPacket()
                    }
                    else -> {
                    }
                }
            }
        }

    }

    // Hides the view when there are no packets and no pages. Otherwise it re-runs showPacketList
    // with the stored counters.
    private fun update() {

        if (giftRedPacketNum <= 0 && diamondRedPacketNum <= 0 && bannerItems.size <= 0) {
            visibility = View.GONE
            return
        }

        showPacketList(giftRedPacketNum, diamondRedPacketNum)
    }


    fun showPacketList(giftPacketNum: Int, diamondPacketNum: Int) {
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            visibility = View.VISIBLE
            toLayout()
        }

        synchronized(this) {
            // Zero counts with an empty list leave the stored counters and the banner untouched.
            if (giftPacketNum <= 0 && diamondPacketNum <= 0 && bannerItems.size <= 0) {
                return
            }
            this@PacketWheelView.giftRedPacketNum = giftPacketNum
            diamondRedPacketNum = diamondPacketNum
            // For example, 40 + 59 shows "99", while 50 + 50 shows "99+".
            if (giftPacketNum + diamondPacketNum > 99) {
                numTv.text = "99+"
            } else {
                numTv.text = "${(giftPacketNum + diamondPacketNum)}"
            }

            showBanner(this@PacketWheelView.giftRedPacketNum + diamondRedPacketNum)
        }
    }


    private fun updateIndicator() {
        val packetNum = giftRedPacketNum + diamondRedPacketNum
        // The dot count mirrors the page count. For example, 9 packets give 7 dots, or 8 when a
        // type-3 entry is present.
        val count = if (packetNum > 7) 7 else packetNum


        var isExist = false;
        bannerItems.forEach {
            if (it.type == 3) {
                isExist = true;
            }
        }

        flowIndicator.count = if (isExist) count + 1 else count


    }


    private fun showBanner(num: Int) {
        getBannerImg(num)
        updateAdapter()
    }

    private fun updateAdapter() {
        val adapter = banner?.adapter
        if (adapter is PacketWheelAdapter<*>) {
            adapter.updateData(bannerItems)
        }

        updateIndicator()
    }

    fun addGoddess(packWheel: PacketWheelItem) {
        if (!UserUtil.isLogin()) return
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            visibility = View.VISIBLE
            toLayout()
        }
        var isExist = false;


        bannerItems.forEach {

            if (it.type == 3) {

                isExist = true;
                // Refreshes the existing type-3 entry in place rather than adding a second one.
                it.time = packWheel.time
                it.type = packWheel.type
                it.treasureType = packWheel.treasureType
            }

        }


        if (!isExist) {
            bannerItems.add(packWheel)
        }
        updateAdapter()

    }

    fun removeLuckyGoddess() {
        val iter = bannerItems.iterator()
        while (iter.hasNext()) {

            if (iter.next().type == 3) {



                // Removing through the iterator allows deletion during the loop. The adapter and
                // indicator are refreshed after each removal.
                iter.remove()


                updateAdapter()

            }

        }
    }

    // Drops every type 1 and 2 page and keeps any type-3 entry. With isCheckEmpty, it also hides
    // the view when nothing is left.
    private fun removePacket(isCheckEmpty: Boolean = false) {

        val iter = bannerItems.iterator()
        while (iter.hasNext()) {
            val item = iter.next()
            if (item.type == 1 || item.type == 2) {
                iter.remove()
                updateAdapter()
            }
        }

        if (isCheckEmpty) {
            if (bannerItems.size <= 0) {
                visibility = View.GONE
            }
        }
    }

    private fun getBannerImg(num: Int) {

        // Old packet pages are cleared first, so repeated calls don't pile up. The type-3 entry
        // survives, and the new pages are appended after it. For example, num 12 adds 7 type-1
        // pages.
        removePacket()
        var numTemp = num
        if (num > 7) {
            numTemp = 7
        }
        repeat(numTemp) {
            bannerItems.add(PacketWheelItem(1))
        }

    }

    private fun openPacket() {
        // Opens a single packet. On failure, the exception message is shown as a toast and the
        // counters are left unchanged.
        PacketApi.getInstance().openOnePacket(-1).`as`(RxUtil.bindLifecycle<PacketOneResultBean>())
            .subscribe(object : HttpObserver<PacketOneResultBean>() {

                override fun onError(e: HttpErrorException?) {
                    ToastUtil.showMsg(e?.message)
                }

                override fun onSuccess(t: PacketOneResultBean?) {
                    // giftPacket() selects which counter to decrement. A counter already at 0
                    // stays at 0, so neither goes negative.
                    if (t!!.giftPacket()) {
                        if (giftRedPacketNum < 1) {
                        } else {
                            giftRedPacketNum--
                        }
                    } else {
                        if (diamondRedPacketNum < 1) {
                        } else {
                            diamondRedPacketNum--
                        }
                    }
                    // When both counters reach zero, the packet pages are removed, and the view
                    // hides unless a type-3 entry remains. Otherwise, update rebuilds min(total,
                    // 7) pages; for example, 1 gift and 3 diamond packets become 4 pages.
                    if (giftRedPacketNum <= 0 && diamondRedPacketNum <= 0) {
                        removePacket(true)
                    } else
                        update()

                }

            })

    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the banner once the view leaves the window.
        banner?.destroy()
    }
}
