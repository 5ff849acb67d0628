/*
 * Shows the live-room home tab: a header with banners, a rank strip and a sign-in float, above a
 * paged two-column grid of live rooms. refreshData fans out one request per section and loads page
 * 1 of the room list, while onLoadMore asks for the next page. Refreshes run on init, on resume or
 * tab show while visible, every 300 seconds through a timer, and on pull-to-refresh. The sign-in
 * float is driven by a sticky EventBus SignVo together with an operations banner. The two sources
 * decide whether a looping PAG animation, a static image or nothing is shown.
 */
package com.live.voice_room.main.view.fragment

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.privador.library.widget.viewstate.ViewState
import com.privador.library.ui.base.HFragment
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.ui.common.H5Activity
import com.privador.library.util.common.NotClickDoubleUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.refresh.HRefreshLayout
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.bussness.juvenile.activity.JuvenileModeActivity
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.LiveRoomList
import com.live.voice_room.common.widget.CommonBanner
import com.live.voice_room.main.data.api.MainApi
import com.live.voice_room.main.data.bean.BannerBean
import com.live.voice_room.main.data.bean.SignVo
import com.live.voice_room.main.view.activity.AttentionLiveActivity
import com.live.voice_room.main.view.activity.SearchActivity
import com.live.voice_room.main.view.dialog.SignAwardDialog
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils
import com.uber.autodispose.ObservableSubscribeProxy
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.main_fragment_voice_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.libpag.PAGFile
import org.libpag.PAGView
import java.util.concurrent.TimeUnit

class MainVoiceListFragment : HFragment<HMvpPresenter<*>>(), View.OnClickListener{

    /**
     * Page size sent to the room list request, and also the threshold for deciding whether another
     * page may exist.
     */
    private val pageSize = 30
    /**
     * Number of the next page to request on load-more. A successful refresh resets it to 2, and
     * each successful load-more adds one.
     */
    private var page = 1
    /**
     * Backing data for both the adapter and the span lookup, so every change to it must be
     * followed by an adapter notification.
     */
    var list = ArrayList<LiveRoomList.Result>()
    private var adapter: VoiceListAdapter? = null

    /**
     * Passed unchanged as the second argument of every room list request.
     */
    private var value = 0
    /**
     * Latest sign state received through EventBus. A hasGet of 1 switches the float to the PAG
     * animation and makes a click claim the reward.
     */
    private var mSignVo: SignVo? = null
    /**
     * First entry of banner type 11. It supplies the link opened when the float is clicked without
     * a claimable reward.
     */
    private var mSignBanner: BannerBean? = null

    override fun getLayoutId(): Int = R.layout.main_fragment_voice_list

    override fun initView(views: View) {
        // The guard avoids registering twice if initView runs again on the same instance.
        // Registering twice would throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Top padding equal to the status bar height keeps the title row below the status bar.
        titleLayout.setPaddingRelative(0,ViewUtil.getStatusBarHeight(mContext),0,0)

        searchImg.setClickNotDoubleListener(this)
        starImg.setClickNotDoubleListener(this)
        signImg.setClickNotDoubleListener(this)
        signView.setClickNotDoubleListener(this)
        juvenileTv.setClickNotDoubleListener(this)

        voiceBanner.setScaleType(ImageView.ScaleType.FIT_CENTER)
        voiceBanner.getData(4)
        voiceBanner.setOnBannerClickListener(object :CommonBanner.OnBannerClickListener{
            override fun onBannerClick(bannerData: BannerBean) {
                if (UserUtil.isLoginToActivity()) {
                    val linkUrl = bannerData.linkUrl
                    // Every "*" in the banner link is replaced with the logged-in user's id before
                    // the page opens.
                    H5Activity.start(mContext, linkUrl.replace("*",UserUtil.getUserId().toString()))
                }
            }
        })

        val gridLayoutManager = GridLayoutManager(mContext, 2)
        // Rooms with roomAttribution 1 take one of the two spans, so they sit two per row. All
        // other rooms take both spans and fill a whole row. This matches the view types chosen in
        // the adapter.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (list[position].roomAttribution != 1) 2 else 1
            }
        }
        recyclerView.layoutManager = gridLayoutManager
        adapter = VoiceListAdapter()
        recyclerView.adapter = adapter
        refreshLayout.setOnRefreshListener(object : HRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                refreshData()
            }

            override fun onLoadMore() {
                getLiveListData(false)
            }

        })
        // Fills every section on first display without waiting for a refresh gesture.
        refreshData()
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.searchImg -> {
                if (UserUtil.isLoginToDialog()){
                    SearchActivity.start(mContext)
                }
            }

            R.id.starImg -> {
                if (UserUtil.isLoginToDialog()) {
                    AttentionLiveActivity.start(mContext)
                }
            }

            R.id.signImg,R.id.signView ->{
                if (UserUtil.isLoginToDialog()) {
                    // When the reward is not claimable, the click opens the sign banner's link.
                    // When hasGet is 1, it calls sign() instead.
                    if (mSignVo?.hasGet != 1){
                        var h5Url = mSignBanner?.linkUrl
                        // With no banner or no link, the click does nothing.
                        if (h5Url.isNullOrEmpty()){return}

                        // Both spellings of the user id placeholder are handled. For example,
                        // "a?userid=*" becomes "a?userid=42" for user 42.
                        if (h5Url.contains("userid=*")){
                            h5Url = h5Url.replace("userid=*","userid=${UserUtil.getUserId()}")
                        }
                        if (h5Url.contains("userId=*")){
                            h5Url = h5Url.replace("userId=*","userId=${UserUtil.getUserId()}")
                        }
                        // A transferType of 2 sends the link to an external viewer through
                        // ACTION_VIEW, but only for links that begin with "http". Any other
                        // transferType opens the link in the in-app web page.
                        if (mSignBanner?.transferType !=2){
                            H5Activity.start(mContext, h5Url)
                        }else{
                            if (h5Url.startsWith("http")){
                                val uri: Uri = Uri.parse(h5Url)
                                val intent = Intent(Intent.ACTION_VIEW, uri)
                                startActivity(intent)
                            }
                        }
                    }else{
                        sign()
                    }
                }
            }

            R.id.juvenileTv -> {
                JuvenileModeActivity.start(mContext)
            }
        }
    }

    override fun lazyData() {

    }

    /**
     * Reloads all header sections and page 1 of the list. Each section reports its own result, so
     * they may finish in any order.
     */
    private fun refreshData() {
        banner.getBannerData(2)
        rankView.getRank(2)
        voiceBanner.getData(4)
        getSignInInfo()
        getLiveListData(true)
    }
    /**
     * Stores the first room id on the banner view, where getFirstRoomId reads it back.
     */
    fun setFirstRoomId(roomId:Long){
        banner.firstRoomId = roomId
    }

    fun getLiveListData(isRefresh: Boolean) {
        // A refresh always asks for page 1, and load-more asks for the stored next page.
        val tempPage = if (isRefresh) 1 else page
        val liveInfo = LiveApi.getInstance()
            .getLiveInfo(-1, value, tempPage, pageSize, -1)
        // The subscription is bound to this fragment's lifecycle through RxUtil.bindLifecycle.
        liveInfo?.`as`(RxUtil.bindLifecycle<LiveRoomList>(this))?.subscribe(object : HttpObserver<LiveRoomList>() {
            override fun onError(e: HttpErrorException) {
                // If the view is gone, the callback returns without touching any views.
                val layout = refreshLayout ?: return
                layout.finishRefreshLayout()
                when (e.code) {
                    // Error code 2 clears the list, shows the empty state and resets the first
                    // room id to 0.
                    2 -> {
                        list.clear()
                        adapter!!.notifyDataSetChanged()
                        showHideNoMore(true)
                        setFirstRoomId(0)
                    }

                    3 -> {
                        // Error code 3 leaves the list as it is and enables load-more. Any other
                        // code shows the error message as a toast.
                        refreshLayout.setEnableLoadMore(true)
                    }

                    else -> {
                        ToastUtil.showMsg(e.message)
                    }
                }
            }

            override fun onSuccess(live: LiveRoomList) {
                val layout = refreshLayout ?: return
                layout.finishRefreshLayout()
                showHideNoMore(false)
                if (isRefresh) {
                    // After page 1 succeeds, the next load-more must ask for page 2.
                    this@MainVoiceListFragment.page = 2
                    list.clear()
                    setFirstRoomId(live.result[0].id)
                } else {
                    this@MainVoiceListFragment.page = this@MainVoiceListFragment.page + 1
                    if (null != adapter) {
                        // Before the new page is appended, any already-listed room whose id
                        // appears in it is removed. Each room then shows once, at its newer
                        // position near the end.
                        replaceDuplication(list, live.result)
                    }
                }
                list.addAll(live.result)
                adapter!!.notifyDataSetChanged()
                // Load-more stays enabled only when this page came back full. A page of 30 enables
                // it, while a page of 12 disables it.
                refreshLayout.setEnableLoadMore((live.result?.size ?: 0) >= pageSize)
            }
        })
    }

    /**
     * Compares every old item with every new item, so the cost grows with the product of the two
     * sizes.
     */
    private fun replaceDuplication(
        oldList: MutableList<LiveRoomList.Result>,
        newList: List<LiveRoomList.Result>
    ) {
        val iterator = oldList.iterator()
        while (iterator.hasNext()) {
            val mResult = iterator.next()
            for (result in newList) {
                if (mResult.id == result.id) {
                    // The index is read before the removal, so the notification points at the
                    // row's old position. Removing through the iterator keeps the loop valid while
                    // the list shrinks.
                    val mIndex = oldList.indexOf(mResult)
                    iterator.remove()
                    adapter?.notifyItemRemoved(mIndex)
                }
            }
        }
    }

    /**
     * A true argument shows the empty-state view. A false argument hides it, which is done on
     * every successful load.
     */
    private fun showHideNoMore(isShow: Boolean) {
        if (isShow) {
            emptyView.setState(ViewState.STATE_EMPTY)
        } else {
            emptyView.visibility = View.GONE
        }
    }

    /**
     * Showing the tab refreshes it at once and restarts the 300-second timer.
     */
    override fun tagShowFragment() {
        refreshData()
        intervalRefresh()
    }

    override fun onResume() {
        super.onResume()
        // Only a visible fragment refreshes on resume, so a hidden tab makes no requests.
        if (isShow){
            refreshData()
            intervalRefresh()
        }

        // Juvenile mode swaps the main icon for the juvenile-mode label, which opens
        // JuvenileModeActivity when clicked.
        val openJuvenileMode = UserUtil.isOpenJuvenileMode()
        if (openJuvenileMode){
            voiceMainIconIv.visibility = View.GONE
            juvenileTv.visibility = View.VISIBLE
        }else{
            voiceMainIconIv.visibility = View.VISIBLE
            juvenileTv.visibility = View.GONE
        }
    }

    override fun onPause() {
        super.onPause()
        // Stopping the timer on pause prevents background refreshes. onResume or tagShowFragment
        // starts it again.
        disposable?.dispose()
    }

    private var disposable: Disposable? = null
    private fun intervalRefresh() {
        // Any previous timer is disposed first, so repeated calls never leave more than one
        // periodic refresh running.
        disposable?.dispose()
        disposable = Observable.interval(300, TimeUnit.SECONDS)
            .compose(RxUtil.scheduler())
            .`as`(RxUtil.bindLifecycle<Long>())
            .subscribe {
                // Each tick refreshes only while the tab is shown.
                if (isShow) {
                    refreshData()
                }
            }
    }

    private var lastRefreshTime = 0L
    /**
     * Scrolls the list back to the top and re-expands the app bar. Calls less than 1000 ms after
     * the last accepted one are ignored.
     */
    override fun topRefreshData() {
        val layout = appbar ?: return
        if (System.currentTimeMillis() - lastRefreshTime >= 1000) {
            lastRefreshTime = System.currentTimeMillis()
            if (adapter != null && adapter!!.itemCount > 0) {
                recyclerView.scrollToPosition(0)
            }

            val params = layout.layoutParams as CoordinatorLayout.LayoutParams
            val behavior = params.behavior
            if (behavior != null && behavior is AppBarLayout.Behavior) {
                // Resetting the behaviour's offset and then expanding the bar undoes any collapse
                // caused by scrolling. The reset happens only when the bar is actually offset.
                if (behavior.topAndBottomOffset != 0) {
                    behavior.topAndBottomOffset = 0
                    appbar.setExpanded(true, true)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun getFirstRoomId():Long{
        return banner.firstRoomId
    }

    /**
     * 签到领取奖励
     */
    private fun sign() {
        val taskId: String? = mSignVo?.taskId
        if (taskId.isNullOrEmpty()) return

        // On success, the returned state is posted as a sticky event, which updates the float
        // through signEvent. The award dialog appears only when diamondFun is above 0.
        MainApi.getInstance().sign(mSignVo?.taskId).`as`(RxUtil.bindLifecycle<SignVo>(this))
            .subscribe(object : HttpObserver<SignVo>(HttpObserver.Builder()) {
                override fun onError(e: HttpErrorException?) {
                    // Error codes 3 and 4 post an empty SignVo. Its hasGet is not 1, so the float
                    // falls back to the banner image or is hidden.
                    if (e?.code == 3 || e?.code == 4) {
                        EventBus.getDefault().postSticky(SignVo())
                    }
                }

                override fun onSuccess(t: SignVo?) {
                    EventBus.getDefault().postSticky(t)
                    if ((t?.diamondFun ?: 0) > 0) {
                        SignAwardDialog.showDialog(context, mSignVo)
                    }
                }
            })
    }

    /**
     * Loads banner type 11 as the sign banner. A failure clears any stored banner.
     */
    private fun getSignInInfo() {
        (MainApi.getInstance().banner(11).`as`(RxUtil.bindLifecycle<List<BannerBean>>())
                as ObservableSubscribeProxy<List<BannerBean>?>).subscribe(object : HttpObserver<List<BannerBean>?>() {
            override fun onError(e: HttpErrorException?) {
                if (null != mSignBanner) {
                    mSignBanner = null
                }
            }

            override fun onSuccess(t: List<BannerBean>?) {
                if (t.isNullOrEmpty()) {
                    mSignBanner = null
                    // Both the empty and the non-empty branch leave the view alone when hasGet is
                    // 1, so the claimable animation keeps priority over the banner image.
                    if (mSignVo?.hasGet != 1) {
                        showSignView(false,false)
                    }
                } else {
                    mSignBanner = t[0]
                    if (mSignVo?.hasGet != 1) {
                        showSignView(true,true) //展示签到图片
                    }
                }
            }
        })
    }

    /**
     * Because the event is sticky, the last posted SignVo is delivered as soon as the fragment
     * registers. Delivery happens on the main thread, so views can be changed directly.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun signEvent(signVo: SignVo?) {
        mSignVo = signVo
        // The PAG animation has priority. The static image shows only when a sign banner is
        // stored. Otherwise the float is hidden.
        if (signVo?.hasGet == 1 && null != signView) {//可领取，展示PAG动画
            showSignView(true,false)
        } else if (null != mSignBanner && null != signImg) {
            showSignView(true,true) //展示签到图片
        } else {
            showSignView(false,false)//隐藏签到图片
        }
    }

    /**
     * There are three states: the static image (true, true), the PAG animation (true, false), and
     * both hidden (false with either flag).
     */
    private fun showSignView(isShow: Boolean, isSignBanner: Boolean) {
        if (isShow) {
            if (isSignBanner) {//運營 浮窗
                // Switching to the static image also removes the PAG view, so no animation keeps
                // running behind it.
                signView?.removeAllViews()
                signView?.visibility = View.GONE
                signImg?.visibility = View.VISIBLE
                signImg?.setImageResource(R.mipmap.ic_sign)
            } else {//可领取，展示PAG动画
                signImg?.visibility = View.GONE
                signView?.visibility = View.VISIBLE
                startSignPag()
            }
        } else {
            signView?.visibility = View.GONE
            signImg?.visibility = View.GONE
        }
    }

    private fun startSignPag() {
        // Clearing the container first means repeated calls replace the animation instead of
        // stacking extra PAG views.
        signView.removeAllViews()
        val pagView = PAGView(context).also {
            it.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        signView?.addView(pagView)

        val pagFile = PAGFile.Load(context?.assets, "pag/pag_sign_box.pag")
        pagView.composition = pagFile
        // A repeat count of Int.MAX_VALUE keeps the animation looping for as long as the view is
        // shown.
        pagView.repeatCount = Int.MAX_VALUE
        pagView.play()
    }

    inner class VoiceListAdapter : RecyclerView.Adapter<VoiceListAdapter.ViewHolder>() {

        /**
         * Returns view type 0 for rooms with roomAttribution 1 and 1 for all others. Each type
         * picks its own item layout in onCreateViewHolder.
         */
        override fun getItemViewType(position: Int): Int {
            //單人直播间
            return if (list[position].roomAttribution == 1) 0
            //默认，公会直播间
            else 1
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView: View = if (viewType == 0) {
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.main_index_voice_item, parent, false)
            } else {
                LayoutInflater.from(parent.context).inflate(
                    R.layout.main_index_voice_consortia_item,
                    parent,
                    false
                )
            }
            return ViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.onBindViewHolder(list[position])
        }

        override fun getItemCount(): Int {
            return list.size
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            private val titleTv: TextView = view.findViewById(R.id.titleTv)
            private val tagTv: TextView = view.findViewById(R.id.tagTv)
            private val idTv: TextView = view.findViewById(R.id.idTv)
            private val hotTv: TextView = view.findViewById(R.id.hotTv)
            private val bgImg: ImageView = view.findViewById(R.id.bgImg)
            private val rootView: View = view.findViewById(R.id.rootView)
            fun onBindViewHolder(item: LiveRoomList.Result) {
                titleTv.text = item.roomName
                tagTv.text = item.roomTagName
                idTv.text = "ID:${item.roomNum}"

                // Negative popularity is shown as 0 before it is formatted.
                var totalPopularity = item.popularity
                if (totalPopularity < 0) {
                    totalPopularity = 0
                }

                hotTv.text = Utils.getFormatDiamond(totalPopularity)

                // The cover is loaded with 16 dp rounded corners, using fixed placeholder and
                // error drawables.
                ImageUtil.loadRoundImg(mContext
                    , bgImg
                    ,Utils.handleImg(item.coverImg)
                    , ViewUtil.dip2px(16f), R.drawable.img_loading_default_343_203, R.drawable.img_error_default_343_203
                )

                rootView.setOnClickListener {
                    // Fast repeated taps are dropped so that a single tap enters the room once,
                    // using the item's id as the room id.
                    if (NotClickDoubleUtil.isFastDoubleClick()) return@setOnClickListener
                    LiveStartHelperNew.enterLiveActivity(mContext, LiveStartConfigBuilder().apply {
                        roomId = item.id
                    })
                }
            }
        }
    }
}
