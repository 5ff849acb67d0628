/*
 * Shows the current user's fans in a paged pull-to-refresh list. initView gives
 * HRefreshRecyclerLayout a DataManager that binds each AttentionBean row, and a load listener that
 * sends both refresh and load-more into getData. getData calls UserApi.getUserFanList and either
 * replaces or appends rows. page holds the next page for load-more: a successful refresh sets it
 * to 2 and each successful load-more adds one. Error code 2 is shown as an empty list and code 3
 * as having no further pages.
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
import com.privador.library.widget.viewstate.ViewState
import com.live.voice_room.R
import com.live.voice_room.app.Constant
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import com.live.voice_room.bussness.user.userInfo.data.bean.AttentionListResult
import com.live.voice_room.common.widget.GenderAgeView

class UserFanListActivity : HActivity<HMvpPresenter<*>>() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, UserFanListActivity::class.java))
        }
    }

    /**
     * Only load-more uses this value, because refresh always asks for page 1.
     */
    private var page = 1
    /**
     * Page size; a reply of this many rows or more also keeps load-more enabled.
     */
    private val size = 15

    override fun setLayoutId(): Int {
        return R.layout.user_activity_fan_list
    }

    override fun initView() {
        findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerView).setTDataManager(object : HRefreshRecyclerLayout.DataManager<AttentionListResult.AttentionBean>() {

            override fun getItemLayoutId() = R.layout.user_item_attention

            override fun convertView(holder: BaseViewHolder, t: AttentionListResult.AttentionBean) {
                val liveImg = holder.getView<AppCompatImageView>(R.id.liveTypeIv)

                // Tapping the live icon enters the room whose id is the fan's userFollowTag.
                liveImg.setOnClickListener {
                    LiveStartHelperNew.enterLiveActivity(this@UserFanListActivity, LiveStartConfigBuilder().apply {
                        roomId = t.userFollowTag
                    })
                }
                // A positive userFollowTag shows the live icon. The GONE branch is needed because
                // recycled rows would otherwise keep an icon from an earlier fan.
                if (t.userFollowTag > 0) {
                    liveImg.visibility = View.VISIBLE
                    ImageUtil.loadImg(this@UserFanListActivity, liveImg, R.mipmap.icon_liveing)
                } else {
                    liveImg.visibility = View.GONE
                }

                // headimgUrl may hold several comma-separated URLs, and only the first is shown:
                // "a.jpg,b.jpg" loads "a.jpg".
                if (t.headimgUrl.indexOf(",") != -1) {
                    val urls = t.headimgUrl.split(",")
                    ImageUtil.loadCircleImg(this@UserFanListActivity, holder.getView(com.chunfeng.live.cavs.R.id.userHeaderImg), urls[0])
                } else {
                    ImageUtil.loadCircleImg(this@UserFanListActivity, holder.getView(com.chunfeng.live.cavs.R.id.userHeaderImg), t.headimgUrl)
                }
                holder.setText(com.chunfeng.live.cavs.R.id.userNameTv, t.nickname)
                holder.setText(R.id.userSignTv, t.personalSign)

                holder.getView<GenderAgeView>(com.chunfeng.live.cavs.R.id.genderView).setGenderAndAge(Constant.ConstantMap.isMan(t.sex), t.age)

                // Tapping the row opens that fan's profile by userId.
                holder.getView<View>(com.chunfeng.live.cavs.R.id.rootView).setOnClickListener {
                    UserMainActivity.start(this@UserFanListActivity, t.userId)
                }
            }
        })
        findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerView).setOnLoadDataListener { isRefresh ->
            getData(isRefresh)
        }
        // The first load runs as a refresh, so it requests page 1.
        getData(true)
    }

    private fun getData(isRefresh: Boolean) {
        UserApi.instance.getUserFanList(if (isRefresh) 1 else page, size)
                .`as`(RxUtil.bindLifecycle(this))
                .subscribe(object : HttpObserver<AttentionListResult>() {
                    override fun onError(e: HttpErrorException) {
                        // The refresh indicator stops before any error handling, whatever the
                        // code.
                        findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerView).finishRefreshLayout()
                        when (e.code) {
                            // Code 2 clears the rows and switches the view state to empty.
                            2 -> {
                                findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerView).replaceData(null)
                                setEmptyView()
                            }
                            // Code 3 only turns off load-more and leaves the loaded rows in place.
                            3 -> findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerView).enableLoadMore(false)
                            else -> ToastUtil.showMsg(e.message)
                        }
                    }

                    override fun onSuccess(t: AttentionListResult) {
                        findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerView).finishRefreshLayout()
                        if (isRefresh) {
                            // Page 1 has just loaded, so the next load-more asks for page 2.
                            page = 2
                            findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerView).replaceData(t.result)
                        } else {
                            page++
                            findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerView).addData(t.result)
                        }
                        // A short page ends paging: with size 15, 15 rows keep load-more on and 9
                        // turn it off. A full last page leads to one more request, which may fail
                        // with code 3.
                        findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerView).enableLoadMore(t.result.size >= size)
                    }
                })
    }

    private fun setEmptyView() {
        findViewById<ViewState>(R.id.viewState).setState(ViewState.STATE_EMPTY)
    }
}
