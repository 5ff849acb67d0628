/*
 * Shows a paged ranking list for the guild that owns the current live room, and builds its views
 * only when the room is a guild room. The rows show a medal or rank number, an avatar and name (or
 * a hidden-person placeholder) and a formatted diamond count. Callers start loading through
 * getData with a rank type; pull-to-refresh and load-more then call getData again with the last
 * type. Each result either replaces the list or is appended after items already shown are dropped,
 * and the shared pageNo tracks the next page to ask for.
 */
package com.live.voice_room.bussness.live.view.widget.tab

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpCode
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.refresh.HRefreshRecyclerLayout
import com.privador.library.widget.viewstate.ViewState
import com.live.voice_room.R
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.dialog.UserInfoNewDialog
import com.live.voice_room.bussness.user.anchorCenter.data.CenterApi
import com.live.voice_room.bussness.user.anchorCenter.data.bean.GuildRank
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils
import kotlinx.android.synthetic.main.widget_live_tab_rank.view.*

class LiveTabRank @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    // Rank type passed to the API; getData stores it so that the refresh and load-more callbacks
    // reuse the last type the caller chose.
    private var type = 0
    // Next page to request on load-more. A refresh resets it to 2, and each successful load-more
    // adds one.
    private var pageNo = 0

    private var guildId: Int = 0

    // Outside a guild room nothing is inflated, so the synthetic views such as refreshRv and
    // emptyView are not available.
    init {
        if (LiveRoomManager.getInstance().isGuildRoom) {
            inflate(context, R.layout.widget_live_tab_rank, this)
            initView()
        }
    }

    private fun initView() {
        // The room info must carry guild info at this point; the !! throws otherwise.
        guildId = LiveRoomManager.getInstance().roomInfo?.guildInfo?.guildId!!
        refreshRv.recyclerView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        refreshRv.setIntercept(true)
        refreshRv.setTDataManager(object :
            HRefreshRecyclerLayout.DataManager<GuildRank.Rank>() {

            override fun getItemLayoutId(): Int {
                return R.layout.item_live_tab_guild_rank
            }

            override fun convertView(helper: BaseViewHolder, item: GuildRank.Rank) {
                // Ranks 1 to 3 get a medal image and every other rank gets its number as text.
                // Each branch sets both views' visibility because row views are recycled and may
                // still hold the previous row's state.
                when (item.rankNum) {
                    1 -> {
                        (helper.getView<ImageView>(R.id.iv_rank)).setImageResource(R.mipmap.icon_rank_1)
                        helper.getView<ImageView>(R.id.iv_rank).visibility = View.VISIBLE
                        helper.getView<TextView>(R.id.tv_rank).visibility = View.GONE
                    }
                    2 -> {
                        (helper.getView<ImageView>(R.id.iv_rank)).setImageResource(R.mipmap.icon_rank_2)
                        helper.getView<ImageView>(R.id.iv_rank).visibility = View.VISIBLE
                        helper.getView<TextView>(R.id.tv_rank).visibility = View.GONE
                    }
                    3 -> {
                        (helper.getView<ImageView>(R.id.iv_rank)).setImageResource(R.mipmap.icon_rank_3)
                        helper.getView<ImageView>(R.id.iv_rank).visibility = View.VISIBLE
                        helper.getView<TextView>(R.id.tv_rank).visibility = View.GONE
                    }
                    else -> {
                        helper.getView<ImageView>(R.id.iv_rank).visibility = View.GONE
                        helper.getView<TextView>(R.id.tv_rank).visibility = View.VISIBLE
                        helper.setText(R.id.tv_rank, item.rankNum.toString())
                    }
                }
                // A mysteryFlag of 2 hides the user: a placeholder avatar and name are shown, and
                // the click listener is cleared so a recycled row cannot open an earlier user's
                // profile.
                if (item.mysteryFlag == 2) {
                    helper.setImageResource(
                        com.chunfeng.live.cavs.R.id.iv_head,
                        R.mipmap.ic_mystery_man_avatar
                    )
                    helper.setText(com.chunfeng.live.cavs.R.id.tv_name, R.string.str_hide_person)
                    helper.getView<View>(com.chunfeng.live.cavs.R.id.iv_head).setOnClickListener(null)
                } else {
                    ImageUtil.loadCircleImg(context, helper.getView(com.chunfeng.live.cavs.R.id.iv_head), item.headimgUrl)
                    helper.getView<View>(com.chunfeng.live.cavs.R.id.iv_head).setOnClickListener {
                        // Tapping an avatar does nothing when no user is logged in.
                        if (!UserUtil.isLogin()) {
                            return@setOnClickListener
                        }
                        UserInfoNewDialog.showDialog(
                            context,
                            item.userId,
                            false
                        )
                    }
                    helper.setText(com.chunfeng.live.cavs.R.id.tv_name, item.nickname)
                }
                helper.setText(R.id.tv_cost, Utils.getFormatNumber2(item.diamondNum))
            }
        })
        refreshRv.setOnLoadDataListener { getData(it, type) }
    }

    // Asks for page 1 on refresh and for pageNo otherwise. For example, a refresh loads page 1 and
    // sets pageNo to 2, and the next load-more asks for page 2 and then sets pageNo to 3.
    fun getData(isRefresh: Boolean, type: Int) {
        this.type = type
        val page = if (isRefresh) 1 else pageNo
        CenterApi.getInstance().guild_rank(guildId, null, type, page)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<GuildRank>() {
                // Every error ends the refresh animation. An empty-list code clears the rows and
                // shows the empty state, a no-more code turns off load-more, and other codes leave
                // the list unchanged.
                override fun onError(e: HttpErrorException) {
                    refreshRv.finishRefreshLayout()
                    if (e.code == HttpCode.State.STATE_EMPTY_LIST) {
                        refreshRv.adapter.setList(null)
                        showEmpty(true)
                    } else if (e.code == HttpCode.State.STATE_NOT_MORE_LIST) {
                        refreshRv.enableLoadMore(false)
                    }
                }

                override fun onSuccess(guildRank: GuildRank) {
                    showEmpty(false)
                    refreshRv.finishRefreshLayout()
                    // Load-more stays on only while the returned page is before the last one; for
                    // example, page 3 of 3 turns it off.
                    refreshRv.enableLoadMore(guildRank.pageNo < guildRank.totalPage)
                    if (isRefresh) {
                        pageNo = 2
                        refreshRv.replaceData(guildRank.result)
                    } else {
                        pageNo++
                        refreshRv.addData(mergeRepeat(guildRank))
                    }
                }
            })

    }

    /**
     * Drops items of the new page that are already shown in the list.
     */
    private fun mergeRepeat(guildRank: GuildRank): MutableList<GuildRank.Rank> {
        // Compares each new item's id against every row already in the adapter and removes matches
        // from guildRank.result in place. The list that is returned is that same list.
        val rvData = refreshRv.getAdapter().data
        val newData = guildRank.result
        val iterator = newData.iterator()
        while (iterator.hasNext()) {
            val newItem = iterator.next()
            for (oldItem in rvData) {
                if (newItem.id == (oldItem as GuildRank.Rank).id) {
                    iterator.remove()
                }
            }
        }
        return newData

    }

    // true puts emptyView into its empty state; false hides emptyView.
    private fun showEmpty(isShow: Boolean) {
        if (isShow) {
            emptyView.setState(ViewState.STATE_EMPTY)
        } else {
            emptyView.visibility = View.GONE
        }
    }
}
