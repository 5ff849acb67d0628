/*
 * Shows a paged pull-to-refresh list of followed users, where each row has a live badge that
 * enters a room and a tap target that opens that user's main page. initView binds each
 * AttentionBean to a row and routes the layout's load callback into getData. getData requests page
 * 1 on refresh or the stored page otherwise. The page field is the only state shared between
 * requests. onResume reloads from page 1 whenever a user is logged in.
 */
package com.live.voice_room.bussness.user.userInfo.activity

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.refresh.HRefreshRecyclerLayout
import com.privador.library.widget.refresh.HRefreshRecyclerLayout.DataManager
import com.privador.library.widget.viewstate.ViewState
import com.live.voice_room.R
import com.live.voice_room.app.Constant
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import com.live.voice_room.bussness.user.userInfo.data.bean.AttentionListResult
import com.live.voice_room.common.widget.GenderAgeView
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.util.UserUtil

/**
 * 关注
 */
class UserAttentionListActivity: HActivity<HMvpPresenter<*>>() {

    companion object{
        fun start(context: Context){
            context.startActivity(Intent(context, UserAttentionListActivity::class.java))
        }
    }

    /**
     * Page size sent with every request; a response with fewer rows than this turns load-more off.
     */
    private val size = 15
    /**
     * Next page for load-more; a successful refresh resets it to 2 and each successful load-more
     * adds one.
     */
    private var page = 1

    override fun setLayoutId(): Int = R.layout.user_activity_attention_list

    override fun initView() {
        findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerView).setTDataManager(
            object : DataManager<AttentionListResult.AttentionBean>(){
                override fun getItemLayoutId(): Int = R.layout.user_item_attention

                // A userFollowTag above zero shows the live badge and is also the room id passed
                // to LiveStartHelperNew when the badge is tapped; zero or less hides the badge.
                override fun convertView(holder: BaseViewHolder, t: AttentionListResult.AttentionBean) {
                    val liveTypeIv = holder.getView<AppCompatImageView>(R.id.liveTypeIv)
                    liveTypeIv.setOnClickListener {
                        //直播中,跳转进房
                        val innerBuilder = LiveStartConfigBuilder().apply {
                            roomId = t.userFollowTag
                        }
                        LiveStartHelperNew.enterLiveActivity(this@UserAttentionListActivity, innerBuilder)
                    }
                    if (t.userFollowTag>0) {
                        liveTypeIv.visibility = View.VISIBLE
                        ImageUtil.loadImg(this@UserAttentionListActivity, liveTypeIv, R.mipmap.icon_liveing)
                    }else{
                        liveTypeIv.visibility = View.GONE
                    }

                    // 头像
                    if (t.headimgUrl.indexOf(",") > -1) {
                        val list = t.headimgUrl.split(",")
                        ImageUtil.loadCircleImg(
                            this@UserAttentionListActivity,
                            holder.getView(com.chunfeng.live.cavs.R.id.userHeaderImg),
                            list[0]
                        )
                    } else {
                        ImageUtil.loadCircleImg(
                            this@UserAttentionListActivity,
                            holder.getView(com.chunfeng.live.cavs.R.id.userHeaderImg),
                            t.headimgUrl
                        )
                    }

                    // 昵称
                    holder.setText(com.chunfeng.live.cavs.R.id.userNameTv, t.nickname)
                    // 个人签名
                    holder.setText(R.id.userSignTv, t.personalSign)
                    // 性别年龄
                    holder.getView<GenderAgeView>(com.chunfeng.live.cavs.R.id.genderView).setGenderAndAge(Constant.ConstantMap.isMan(t.sex),t.age)

                    holder.getView<View>(com.chunfeng.live.cavs.R.id.rootView).setOnClickListener {
                        //跳转个人主页
                        UserMainActivity.start(this@UserAttentionListActivity,t.followUserId)
                    }
                }

            }
        )

        // The layout hands getData a Boolean that picks page 1 when true or the stored page when
        // false.
        findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerView).setOnLoadDataListener{
            getData(it)
        }

    }

    override fun onResume() {
        super.onResume()
        // With nobody logged in nothing loads; otherwise every resume, including the first and any
        // return from a profile page, reloads from page 1.
        if (!UserUtil.isLogin()) return

        getData(true)
    }


    private fun getData(isRefresh: Boolean) {
        // Refresh asks for page 1 without touching page; page changes only after a success, so a
        // failed load-more requests the same page again.
        val requestPage = if (isRefresh){
            1
        } else{
            page
        }
        UserApi.getInstance().getUserAttentionList(requestPage,size)
            .`as`(RxUtil.bindLifecycle(this))
            .subscribe(object : HttpObserver<AttentionListResult>(){
                // The refresh indicator stops for every error. Code 2 clears the list and shows
                // the empty state, code 3 only turns load-more off, and any other code shows the
                // message as a toast.
                override fun onError(e: HttpErrorException) {
                    findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerView).finishRefreshLayout()
                    when(e.code){
                        2 ->{
                            //空页面
                            findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerView).replaceData(null)
                            setEmptyView()
                        }
                        3 ->{
                            //没有更多数据
                            findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerView).enableLoadMore(false)
                        }
                        else -> ToastUtil.showMsg(e.message)
                    }
                }

                override fun onSuccess(t: AttentionListResult) {
                    findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerView).finishRefreshLayout()
                    // Trace: a refresh returns 15 rows, so page becomes 2 and load-more stays on.
                    // The next load-more requests page 2 and gets 9 rows, which are appended; page
                    // becomes 3 and load-more turns off because 9 < 15.
                    if (isRefresh){
                        page = 2
                        findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerView).replaceData(t.result)
                    }else{
                        page++
                        findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerView).addData(t.result)
                    }
                    findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerView).enableLoadMore(t.result.size >= size)
                }
            })
    }


    /**
     * Switches the ViewState to empty and reveals its button, which starts MainActivity with
     * argument 0.
     */
    private fun setEmptyView() {
        findViewById<ViewState>(R.id.viewState).apply {
            setState(ViewState.STATE_EMPTY)
            val toVoiceView = this.findViewById<View>(R.id.toVoiceHallBtn)
            toVoiceView.visibility = View.VISIBLE
            toVoiceView.setOnClickListener {
                MainActivity.start(this@UserAttentionListActivity,0)
            }
        }

    }
}
