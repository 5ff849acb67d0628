/*
 * Shows the live room's lower tab panel: a ViewPager2 holding the public chat screen and, in guild
 * rooms, a consumption rank page and a popularity rank page. Taps on the header tabs set the
 * pager's current item, and every page change, from a swipe or a tap, goes through switchUI.
 * switchUI recolours the tab labels, stores the position in LiveRoomManager, tells the listener,
 * and loads rank data. When attached, toLayout positions the panel inside its ConstraintLayout
 * parent for video rooms. initView must run after inflation because it looks up the inflated
 * children.
 */
package com.live.voice_room.bussness.live.view.widget.tab

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import cn.bingoogolapple.badgeview.BGABadgeTextView
import cn.bingoogolapple.badgeview.BGABadgeViewHelper

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.util.common.RTLUtils
import com.privador.library.util.common.ViewUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.data.bean.ChatAtMessage
import com.live.voice_room.bussness.chat.data.bean.ChatMessage
import com.live.voice_room.bussness.chat.data.bean.ChatPublicAtMessage
import com.live.voice_room.bussness.live.LiveConstance
import com.live.voice_room.bussness.live.manager.LiveAnchorPkManager
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.widget.LiveTabLinearLayout
import com.live.voice_room.bussness.live.view.widget.publicscreen.LivePublicScreenView

@Suppress("DEPRECATION")
class LiveTabMain @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {
    // 视图容器
    private var viewList: MutableList<View> = arrayListOf()
    //公屏
    private var livePublicChatView: LivePublicScreenView? = null
    fun getScreenView() = livePublicChatView

    //私聊
    private var livePrivateChatView: LivePublicScreenView? = null
    fun getPrivateChatView() = livePrivateChatView

    // 消费榜
    private var consumptionView: LiveTabRank? = null
    // 人气榜
    private var popularityView: LiveTabRank? = null

    init {
        inflate(context, R.layout.widget_live_tab_view, this)
        initView()
    }

    private fun initView() {
        // Guild rooms show both rank tabs; other rooms hide the whole tab bar, leaving only the
        // chat page.
        if (LiveRoomManager.instance.isGuildRoom) {
            findViewById<FrameLayout>(R.id.consumptionLayout).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.popularityLayout).visibility = View.VISIBLE
        } else {
            findViewById<LiveTabLinearLayout>(R.id.tabLayout).visibility = View.GONE
        }
        findViewById<FrameLayout>(R.id.screenChatFl).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.privateChatFl).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.consumptionLayout).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.popularityLayout).setOnClickListener(this)
        // In right-to-left layouts the unread badges move to the top-left corner of the label.
        if (RTLUtils.isRTL()) {
            findViewById<BGABadgeTextView>(R.id.screenChatRb).getBadgeViewHelper()
                .setBadgeGravity(BGABadgeViewHelper.BadgeGravity.LeftTop)
            findViewById<BGABadgeTextView>(R.id.privateChatRb).getBadgeViewHelper()
                .setBadgeGravity(BGABadgeViewHelper.BadgeGravity.LeftTop)
        }
        initViewPager()
    }

    private fun initViewPager() {
        viewList.clear()
        val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        //公屏
        livePublicChatView = LivePublicScreenView(context)
        livePublicChatView?.layoutParams = layoutParams
        // Messages the user sends are appended at once and scrolled into view; itemAdd marks the
        // public chat tab with a dot only when another page is showing and the new item did not
        // come from the user.
        livePublicChatView?.setChangerListener(object : LivePublicScreenView.OnChangeListener {
            override fun sendMessageSuccess(data: ChatMessage) {
                livePublicChatView?.setAdapterData(data)
                livePublicChatView?.scrollToBottom()
            }

            override fun sendOpenAtSuccess(data: ChatPublicAtMessage) {
                livePublicChatView?.setAdapterData(data)
                livePublicChatView?.scrollToBottom()
            }

            override fun sendPrivateMessageSuccess(data: ChatAtMessage) {
            }

            override fun itemAdd(isSendSelf: Boolean) {
                if (findViewById<ViewPager2>(R.id.tabViewPager).currentItem != 0 && !isSendSelf) {
                    findViewById<BGABadgeTextView>(R.id.screenChatRb).showCirclePointBadge()
                }
            }
        })
        // The public chat view is always page 0; guild rooms add the rank pages as pages 1 and 2,
        // which are the indices onClick and switchUI use.
        viewList.add(livePublicChatView!!)

        if (LiveRoomManager.instance.isGuildRoom) {
            // 消费榜
            consumptionView = LiveTabRank(context)
            consumptionView!!.layoutParams = layoutParams
            viewList.add(consumptionView!!)
            // 人气榜
            popularityView = LiveTabRank(context)
            popularityView!!.layoutParams = layoutParams
            viewList.add(popularityView!!)
        }
        // Resets the stored tab position to match the pager's first page.
        LiveRoomManager.instance.setCurrTabPosition(0)
        // Every page is an already-built View, and the adapter places it inside the item's
        // FrameLayout.
        val mAdapter = object :
            BaseQuickAdapter<View, BaseViewHolder>(R.layout.item_framelayout) {
            override fun convert(holder: BaseViewHolder, item: View) {
                holder.getView<FrameLayout>(R.id.item_framelayout)
                    .addView(item)
            }
        }
        findViewById<ViewPager2>(R.id.tabViewPager).adapter = mAdapter
        // Setting the limit to the page count keeps all pages created next to the current one; the
        // list always holds at least the chat view, so the value is never below 1.
        findViewById<ViewPager2>(R.id.tabViewPager).offscreenPageLimit = viewList.size // 预加载
        // 给ViewPager添加事件监听器
        findViewById<ViewPager2>(R.id.tabViewPager).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            // Both swipes and tab taps end up here, so tab state is updated in one place.
            override fun onPageSelected(position: Int) {
                switchUI(position)
            }
        })
        mAdapter.setList(viewList)
        // ViewPager2's first child is its internal RecyclerView, and turning off its overscroll
        // removes the edge glow when swiping past the first or last page.
        val childAt = findViewById<ViewPager2>(R.id.tabViewPager).getChildAt(0)
        if (childAt is RecyclerView) {
            childAt.overScrollMode = View.OVER_SCROLL_NEVER
        }
    }

    /**
     * The private chat tab has no page, so a tap on it changes nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            //公屏
            com.chunfeng.live.cavs.R.id.screenChatFl -> findViewById<ViewPager2>(R.id.tabViewPager).currentItem = 0
            //私聊
            com.chunfeng.live.cavs.R.id.privateChatFl -> {
            }
            //消费榜
            com.chunfeng.live.cavs.R.id.consumptionLayout -> findViewById<ViewPager2>(R.id.tabViewPager).currentItem = 1
            //人气榜
            com.chunfeng.live.cavs.R.id.popularityLayout -> findViewById<ViewPager2>(R.id.tabViewPager).currentItem = 2
            else -> {
            }
        }
    }

    /**
     * 跳转到所选PAGE
     */
    fun switchUI(position: Int) {
        // Every label is dimmed first so that only the selected tab ends up highlighted.
        hideAll()
        LiveRoomManager.instance.setCurrTabPosition(position)
        val selectedColor = ContextCompat.getColor(context, R.color.live_tab_text_color)
        when (position) {
            0 -> {
                // The listener gets its own tab numbering: page 0 reports 0, page 1 reports 2 and
                // page 2 reports 3.
                listener?.switchTab(0)
                findViewById<BGABadgeTextView>(R.id.screenChatRb).setTextColor(selectedColor)
                // Clears the dot that itemAdd set while the user was on another page.
                findViewById<BGABadgeTextView>(R.id.screenChatRb).hiddenBadge()
            }

            1 -> {
                listener?.switchTab(2)
                findViewById<BGABadgeTextView>(R.id.consumptionRb).setTextColor(selectedColor)
                consumptionView?.visibility = View.VISIBLE
                // The consumption rank asks for data with type 2, and the popularity rank below
                // uses 1.
                consumptionView?.getData(true, 2)
            }

            2 -> {
                listener?.switchTab(3)
                findViewById<BGABadgeTextView>(R.id.popularityRb).setTextColor(selectedColor)
                popularityView?.visibility = View.VISIBLE
                popularityView?.getData(true, 1)
            }

            else -> {
            }
        }
    }

    interface OnLiveTabListener {
        fun switchTab(position: Int)
    }

    /**
     * These Java-style accessors use the same backing property; the JvmName annotations rename the
     * property's generated getter and setter so their JVM signatures do not clash with these.
     */
    fun getListener(): OnLiveTabListener? = listener
    fun setListener(v: OnLiveTabListener?) { listener = v }
    @get:JvmName("listenerValue") @set:JvmName("listenerSetValue")
    var listener: OnLiveTabListener? = null

    /**
     * Layout waits until attach because toLayout reads and casts the parent, which must already be
     * a ConstraintLayout.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        toLayout()
    }

    /**
     * 调整布局位置
     */
    fun toLayout() {
        // Only video rooms are repositioned; in other rooms the constraints and visibility set by
        // the layout stay as they are.
        if (LiveRoomManager.instance.isVideoLive) {
            // Room info must already be loaded in a video room, or this throws.
            val roomInfo = LiveRoomManager.instance.roomInfo!!
            var resolution = roomInfo.pcResolutionArray
            val constraintSet = ConstraintSet()
            constraintSet.clone(parent as ConstraintLayout)
            val topMargin: Int
            // During a PK the fixed 640x480 resolution array is used, and an extra 48dp is added
            // below the video area.
            if (LiveAnchorPkManager.instance.isPkNone.not()) { // PK中改变分辨率
                resolution = LiveConstance.VideoSetting.pcVideo_640_480
                // Video height is the screen width times resolution[1] / resolution[0] in integer
                // math; e.g. width 1080 with an array of {1920, 1080} gives 1080 * 1080 / 1920 =
                // 607 px, added under the status bar and a 76dp strip.
                topMargin = ViewUtil.getStatusBarHeight(context) + ViewUtil.dip2px(76f) +
                        ViewUtil.getScreenWidth() * resolution[1] / resolution[0] + ViewUtil.dip2px(48f)
            } else {
                topMargin = if (LiveRoomManager.instance.isHorizontalScreen) {
                    //根据分辨率高度设置位置
                    ViewUtil.getStatusBarHeight(context) + ViewUtil.dip2px(76f) +
                            ViewUtil.getScreenWidth() * resolution[1] / resolution[0]
                } else {
                    // In portrait video the panel's top is 259dp (203 + 56) above the bottom of
                    // the screen.
                    ViewUtil.getScreenHeight() - ViewUtil.dip2px(203f) - ViewUtil.dip2px(56f)
                }
            }
            constraintSet.connect(id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, topMargin)
            constraintSet.connect(id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0)
            // The bottom edge stays 58dp above the parent's bottom in every case.
            constraintSet.connect(id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ViewUtil.dip2px(58f))
            constraintSet.connect(id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0)
            constraintSet.applyTo(parent as ConstraintLayout)
            visibility = View.VISIBLE
        }
    }

    /**
     * Tab labels, including the private chat label, go back to a half-transparent white.
     */
    private fun hideAll() {
        findViewById<BGABadgeTextView>(R.id.screenChatRb).setTextColor(Color.parseColor("#80FFFFFF"))
        findViewById<BGABadgeTextView>(R.id.privateChatRb).setTextColor(Color.parseColor("#80FFFFFF"))
        findViewById<BGABadgeTextView>(R.id.consumptionRb).setTextColor(Color.parseColor("#80FFFFFF"))
        findViewById<BGABadgeTextView>(R.id.popularityRb).setTextColor(Color.parseColor("#80FFFFFF"))
    }
}
