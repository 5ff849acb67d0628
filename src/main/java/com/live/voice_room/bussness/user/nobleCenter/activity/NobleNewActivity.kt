/*
 * Shows a noble-tier screen for the signed-in user, or for a gift target passed in by id, nickname
 * and head. initView reads the launch extras, registers for EventBus and fetches the noble record
 * once; the first successful fetch builds five tier pages under a tab indicator bound to a
 * ViewPager2. Later fetches, triggered by a resume after a pause or by a diamond-balance event,
 * only push updates when the expiry or tier has changed. Both those refetches and open-noble chat
 * events go through newMessage, which moves the pager to the current tier and hands the new expiry
 * to every tier fragment.
 */
package com.live.voice_room.bussness.user.nobleCenter.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import androidx.fragment.app.Fragment
import com.alibaba.fastjson.JSON
import com.privador.library.helper.ViewPager2Helper
import com.privador.library.ui.adapter.FragmentViewPager2Adapter
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.titlebar.TitleBar
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.ChatConstant
import com.live.voice_room.bussness.chat.data.bean.BaseChat
import com.live.voice_room.bussness.live.data.imresult.OpenNobleNotice
import com.live.voice_room.bussness.pay.activity.RechargeMasonryNewActivity
import com.live.voice_room.bussness.user.nobleCenter.data.NobleCenterApi
import com.live.voice_room.bussness.user.nobleCenter.data.bean.NobleRecord
import com.live.voice_room.bussness.user.nobleCenter.fragment.NobleNewFragment
import com.live.voice_room.event.DiamondBus
import com.live.voice_room.event.OpenNoble
import com.live.voice_room.util.UserUtil
import kotlinx.android.synthetic.main.user_activity_noble_new.*
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 贵族中心
 */
class NobleNewActivity : HActivity<HMvpPresenter<*>>() {

    /**
     * Assigned only on the first successful fetch, just before initViewPage reads it, so
     * initViewPage never sees it unset.
     */
    private lateinit var mNobleRecord: NobleRecord
    private var nickname: String? = null
    private var head: String? = null
    private var mId: Long = 0
    /**
     * Tab index is mType - 1, so 3 selects index 2; 0 or below selects index 0.
     */
    private var mType = 0 //1-5.选中对应层级的tab，0 时选中第一个tab
    private var end_time: Long = 0//贵族有效时间
    private var isUseType = false//外部强制使用传入的type，不被接口返回的贵族类型覆盖

    /**
     * Set in onPause, so the first onResume after creation skips a refetch that initView already
     * made.
     */
    private var isPause: Boolean = false


    companion object {

        /**
         * 自己进入入口
         */
        fun start(context: Context, type: Int, isUseType: Boolean = false) {
            // The self entry sends id 0 and empty nickname and head strings through the same
            // launcher.
            start(context, type, 0, "", "", isUseType)
        }


        /**
         * 赠送对象进入的入口
         */
        fun start(context: Context, type: Int, id: Long = 0, nickname: String? = null, head: String? = null, isUseType: Boolean = false) {
            // 判断是否登录
            if (!UserUtil.isLoginToDialog())
                // When the login check fails, no activity is started.
                return

            // The extra keys written here must match the ones initView reads.
            val intent = Intent(context, NobleNewActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("id", id)
            intent.putExtra("nickname", nickname)
            intent.putExtra("head", head)
            intent.putExtra("isUseType", isUseType)
            context.startActivity(intent)
        }

    }

    override fun setLayoutId(): Int {
        return R.layout.user_activity_noble_new
    }

    override fun isFontIconDark(): Boolean {
        return false
    }

    /**
     * Filled once by initViewPage. If the first fetch fails it stays empty, and newMessage then
     * only moves the pager.
     */
    private val fragmentList: ArrayList<Fragment> = ArrayList(5)

    override fun initView() {
        intent?.apply {
            // Absent extras fall back to 0, null or false.
            mType =  getIntExtra("type", 0)
            mId = getLongExtra("id", 0)
            nickname = getStringExtra("nickname")
            head = getStringExtra("head")
            isUseType = getBooleanExtra("isUseType", false)
        }
        // Swipe-back reacts only near the edge, for example 135 px on a 1080 px wide screen.
        swipeBackLayout?.setEdgeSize(ViewUtil.getScreenWidth() / 8)

        // Registered before the fetch so chat and diamond events are caught while the record
        // loads; unregistered in onDestroy.
        EventBus.getDefault().register(this)
        titleBar.setOnClickRightListener(object : TitleBar.OnClickRightListener {
            override fun rightOnClick(v: View, pos: Int) {
                NobleHelpNewActivity.startActivity(this@NobleNewActivity)
            }
        })
        // firstLoad defaults to true, which builds the pages.
        getNobleRecord()
    }

    /**
     * 获取贵族详情记录
     */
    private fun getNobleRecord(firstLoad: Boolean = true) {

        // When logged out nothing is fetched, so the pages are never built.
        if (!UserUtil.isLogin)
            return

        NobleCenterApi.getInstance().noble_my_record()
            ?.`as`(RxUtil.bindLifecycle(this))
            ?.subscribe(object : HttpObserver<NobleRecord>() {

                override fun onSuccess(nobleRecord: NobleRecord) {

                    // Updated on every success, on both first and later loads.
                    UserUtil.nobleOpenType = nobleRecord.nobleOpenType

                    if (firstLoad) {
                        mNobleRecord = nobleRecord
                        //通过接口获取用户贵族类型，外部进入时优先选择上个页面点击的类型
                        if (!isUseType) {
                            // The server's tier replaces the tab from the intent unless the caller
                            // forced it.
                            mType = nobleRecord.nobleType
                        }
                        end_time = nobleRecord.expireTime
                        initViewPage()
                    } else {
                        //非首次加载时，通过对比过期时间和贵族类型判断是否需要刷新UI
                        if (nobleRecord.expireTime != end_time || nobleRecord.nobleType != UserUtil.nobleType) {
                            // Runs only when the expiry differs from the stored one or the tier
                            // differs from the global one. It stores both, broadcasts OpenNoble
                            // and applies it here too.
                            mNobleRecord = nobleRecord
                            end_time = nobleRecord.expireTime
                            UserUtil.nobleType = nobleRecord.nobleType
                            val openNoble = OpenNoble(end_time)
                            EventBus.getDefault().post(openNoble)
                            newMessage(openNoble)
                        }
                    }

                }

                override fun onError(e: HttpErrorException) {
                    // Errors with code 1 show no toast.
                    if (e.code != 1) {
                        ToastUtil.showMsg(e.message)
                    }
                }

            })
    }

    fun newMessage(message: OpenNoble) {
        // Uses the global tier, which callers set beforehand. For example, tier 4 selects page
        // index 3.
        end_time = message.expireTime
        var type = UserUtil.nobleType//通过用户最新的type 选择设置viewpager
        viewpager.currentItem = type - 1
        // The safe cast skips any page that is not a NobleNewFragment.
        fragmentList.forEach {
            (it as? NobleNewFragment)?.setOpenNobleView(end_time)
        }
    }

    fun initViewPage() {

        // The title order must match the fragment order below: index i is tier i+1.
        val listTitle: ArrayList<String> = arrayListOf<String>(
            getString(R.string.noble_1),
            getString(R.string.noble_2),
            getString(R.string.noble_3),
            getString(R.string.noble_4),
            getString(R.string.noble_5)
        )

        // All five pages get the same target, record and expiry; only the tier constant differs.
        fragmentList.add(NobleNewFragment.newInstance(NobleNewFragment.TYPE_NOBLE1, mId, nickname, head, mNobleRecord, end_time))
        fragmentList.add(NobleNewFragment.newInstance(NobleNewFragment.TYPE_NOBLE2, mId, nickname, head, mNobleRecord, end_time))
        fragmentList.add(NobleNewFragment.newInstance(NobleNewFragment.TYPE_NOBLE3, mId, nickname, head, mNobleRecord, end_time))
        fragmentList.add(NobleNewFragment.newInstance(NobleNewFragment.TYPE_NOBLE4, mId, nickname, head, mNobleRecord, end_time))
        fragmentList.add(NobleNewFragment.newInstance(NobleNewFragment.TYPE_NOBLE5, mId, nickname, head, mNobleRecord, end_time))

        val commonNavigator = CommonNavigator(this)
        commonNavigator.setAdapter(object : CommonNavigatorAdapter() {

            override fun getCount(): Int {
                return listTitle.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView? {
                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                simplePagerTitleView.setNormalColor(Color.parseColor("#99F7D4BB"))
                simplePagerTitleView.setSelectedColor(Color.parseColor("#F7D4BB"))
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                simplePagerTitleView.text = listTitle[index]
                // Tapping a tab jumps the pager to that page.
                simplePagerTitleView.setOnClickListener { viewpager.currentItem = index }
                return simplePagerTitleView

            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                val indicator = LinePagerIndicator(context)
                indicator.setColors(Color.parseColor("#F7D4BB"))
                indicator.lineHeight = ViewUtil.dip2px(2f).toFloat()
                indicator.lineWidth = ViewUtil.dip2px(56f).toFloat()
                // MODE_EXACTLY draws the fixed 56dp line width instead of matching the title
                // width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.yOffset = ViewUtil.dip2px(8f).toFloat()
                return indicator
            }
        })
        var adapter: FragmentViewPager2Adapter = FragmentViewPager2Adapter(fragmentList, this)

        indicator.navigator = commonNavigator

        viewpager.adapter = adapter
        // A limit of 5 with five pages keeps every page created, so newMessage updates pages the
        // user has not opened.
        viewpager.offscreenPageLimit = fragmentList.size
        // Keeps the indicator's selection and scroll offset in step with the pager.
        ViewPager2Helper.bind(indicator, viewpager)
        // Jumps without animation; for example, mType 5 opens index 4.
        viewpager.setCurrentItem(if (mType <= 0) 0 else mType - 1, false)
    }

    override fun onResume() {
        super.onResume()

        // A refetch happens only when returning from a pause, for example after the recharge
        // screen. It goes through the change check.
        if (isPause) {
            getNobleRecord(false)
        }
        isPause = false
    }

    override fun onPause() {
        super.onPause()
        isPause = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView so the destroyed activity stops receiving
        // events.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread because it touches the pager and fragments.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun BaseChatEvent(baseChat: BaseChat) {

        // 560: 开通贵族通知
        if (baseChat.type == ChatConstant.ChatEvent.openNoble) {
            // The chat payload is JSON parsed into the notice type.
            val openNobleNotice = JSON.parseObject(baseChat.data, OpenNobleNotice::class.java)
            // Notices for other users are ignored.
            if (openNobleNotice.userId == UserUtil.userId) {
                UserUtil.nobleType = openNobleNotice.nobleType//更新本地用户noble数据
                UserUtil.nobleOpenType = openNobleNotice.nobleOpenType.toInt()//更新本地用户noble数据
                UserUtil.userMasonryBalance = openNobleNotice.userInfo!!.diamondAalance//更新本地用户钻石数据
                // Runs after the global tier is set above, so newMessage selects the newly opened
                // tier.
                newMessage(OpenNoble(openNobleNotice.expireTime))
                // Opens the diamond recharge screen after the local state is updated.
                RechargeMasonryNewActivity.openAct(this)
            }
        }
    }

    /**
     * A diamond change refetches with firstLoad false, so the UI changes only if the expiry or
     * tier actually changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventUpdateMoney(diamond: DiamondBus) {
        //钻石变化后重新获取贵族记录
        getNobleRecord(false)
    }
}
