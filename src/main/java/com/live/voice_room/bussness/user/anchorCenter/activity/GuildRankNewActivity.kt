/*
 * Shows a paged ranking of a guild's members for one day, fetched from "guild/guildRank/list" with
 * guildId, type and day as request parameters. The type from the intent picks the title image and
 * the column header. A date picker overlay lets the user choose another day: the picker writes to
 * tempDay, and only the OK button copies it into day, updates the request map and reloads the
 * list. Later pages are stripped of entries whose id is already listed. Each row shows a medal or
 * a number for its rank, the diamond count, and either the member or an anonymous placeholder.
 */
package com.live.voice_room.bussness.user.anchorCenter.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.NotClickDoubleUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.widget.refresh.page.HPageRefreshRecyclerLayout
import com.privador.library.widget.viewstate.ViewState
import com.live.voice_room.R
import com.live.voice_room.bussness.user.anchorCenter.data.bean.GuildRank
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import com.live.voice_room.util.DataPickView
import com.live.voice_room.util.Utils
import kotlinx.android.synthetic.main.user_activity_guild_rank_new.*

import java.util.Date

class GuildRankNewActivity : HActivity<HMvpPresenter<*>>() {
    private var guildId = 0
    private var type = 0
    private var day = Utils.getTodayStr()
    /**
     * Picker selection waiting for confirmation; it becomes day only when OK passes the date
     * check, so cancelling leaves the shown day unchanged.
     */
    private var tempDay = day
    /**
     * Request parameters handed to initHttpInfo; the OK handler later overwrites its "day" entry
     * before asking the layout to refresh.
     */
    private var mParamsMap = HashMap<String, String>()
    override fun setLayoutId(): Int {
        return R.layout.user_activity_guild_rank_new
    }

    override fun isFontIconDark(): Boolean {
        return false
    }

    override fun initView() {
        guildId = intent.getIntExtra("guildId", 0)
        // Defaults to 1 when the extra is missing, which selects the income-diamonds title and
        // header below; any other value selects the user header.
        type = intent.getIntExtra("type", 1)
        timeTv.text = day
        // Tapping the dimmed overlay closes the picker without applying the pick, the same as
        // cancel.
        timeShadowLayout.setOnClickListener {
            timeShadowLayout.visibility = View.GONE
        }
        timeTv.setOnClickListener {
            timeShadowLayout.visibility = View.VISIBLE
            // Seeds the picker with the confirmed day, so it opens on the current selection rather
            // than on an earlier unconfirmed pick.
            datePickView.setCheckTime(day)
        }
        if (type == 1) {
            titleBg.setImageResource(R.mipmap.guild_rank_1)
            tv_title_cost.text = getString(R.string.income_diamonds)
        } else {
            titleBg.setImageResource(R.mipmap.guild_rank_2)
            tv_title_name.text = getString(R.string.user)
        }
        cancelTv.setOnClickListener {
            timeShadowLayout.visibility = View.GONE
        }
        okTv.setOnClickListener {
            try {
                // When Utils.compare of today and the picked day returns true, the pick is refused
                // with a toast and nothing else changes; if compare throws, the exception is only
                // printed and the pick is applied.
                if (Utils.compare(Utils.getTodayStr(), tempDay)) {
                    ToastUtil.showMsg(getString(R.string.time_invalid))
                    return@setOnClickListener
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            timeShadowLayout.visibility = View.GONE
            day = tempDay
            timeTv.text = day
            mParamsMap["day"] = day.toString()
            pageRefreshRecyclerLayout.autoRefreshLayout()
        }
        datePickView.setGuildUI()
        datePickView.setOnDateChangeListener(object : DataPickView.OnDateChangeListener {
            override fun onDateChange(date: Date) {
                tempDay = Utils.transferLongToDate2(date.time)
            }

        })
        mParamsMap["guildId"] = guildId.toString()
        mParamsMap["type"] = type.toString()
        // The day entry is only sent when getTodayStr produced a non-empty string.
        if (!day.isNullOrEmpty()) {
            mParamsMap["day"] = day.toString()
        }
        val pageLayout = pageRefreshRecyclerLayout as HPageRefreshRecyclerLayout<GuildRank.Rank>
        pageLayout.initHttpInfo(
            "guild/guildRank/list",
            GuildRank.Rank::class.java, mParamsMap
        )

        pageLayout.setOnPageListener(object :
            com.privador.library.widget.refresh.page.HPageRefreshRecyclerLayout.OnPageListener<GuildRank.Rank>() {
            override fun showData(data: MutableList<GuildRank.Rank>?, isRefresh: Boolean) {
                // Only appended pages are checked, because a refresh replaces the list and there
                // is nothing for it to collide with.
                if (!isRefresh) {
                    if (!data.isNullOrEmpty()) {
                        mergeRepeat(data)
                    }
                }
            }

            override fun setEmptyView(isShow: Boolean) {
                // The column header row is hidden whenever the empty state is shown, and shown
                // again when data exists.
                ll_title.visibility = if (isShow) View.GONE else View.VISIBLE
                if (isShow) {
                    emptyView.setState(ViewState.STATE_EMPTY)
                } else {
                    emptyView.visibility = View.GONE
                }
            }
        })
        pageLayout.setTDataManager(
            object : com.privador.library.widget.refresh.HRefreshRecyclerLayout.DataManager<GuildRank.Rank>() {
                override fun getItemLayoutId(): Int {
                    return R.layout.user_item_guild_rank
                }


                override fun convertView(holder: BaseViewHolder, item: GuildRank.Rank) {
                    // Both rank views are set in every branch because row holders are reused; a
                    // holder that showed rank 1 and is rebound to rank 5 must hide the medal and
                    // show the number again.
                    when (item.rankNum) {
                        1 -> {
                            holder.getView<ImageView>(R.id.iv_rank).setImageResource(R.mipmap.icon_rank_1)
                            holder.getView<View>(R.id.iv_rank).visibility = View.VISIBLE
                            holder.getView<View>(R.id.tv_rank).visibility = View.GONE
                        }
                        2 -> {
                            holder.getView<ImageView>(R.id.iv_rank).setImageResource(R.mipmap.icon_rank_2)
                            holder.getView<View>(R.id.iv_rank).visibility = View.VISIBLE
                            holder.getView<View>(R.id.tv_rank).visibility = View.GONE
                        }
                        3 -> {
                            holder.getView<ImageView>(R.id.iv_rank).setImageResource(R.mipmap.icon_rank_3)
                            holder.getView<View>(R.id.iv_rank).visibility = View.VISIBLE
                            holder.getView<View>(R.id.tv_rank).visibility = View.GONE
                        }
                        else -> {
                            holder.getView<View>(R.id.iv_rank).visibility = View.GONE
                            holder.getView<View>(R.id.tv_rank).visibility = View.VISIBLE
                            holder.setText(R.id.tv_rank, item.rankNum.toString())
                        }
                    }

                    holder.setText(R.id.tv_cost, Utils.getFormatNumber2(item.diamondNum))

                    // A mysteryFlag of 2 hides the member: a placeholder avatar, the hidden-person
                    // label, and a cleared avatar click, so a listener left by a reused holder
                    // cannot open someone's profile.
                    if (item.mysteryFlag == 2) {
                        ImageUtil.loadCircleImg(
                            pageLayout.context,
                            holder.getView<ImageView>(R.id.iv_head),
                            R.mipmap.ic_mystery_man_avatar
                        )
                        holder.setText(R.id.tv_name, getString(R.string.str_hide_person))
                        holder.getView<View>(R.id.iv_head).setOnClickListener(null)
                    } else {
                        ImageUtil.loadCircleImg(
                            this@GuildRankNewActivity,
                            holder.getView<ImageView>(R.id.iv_head),
                            item.headimgUrl
                        )
                        holder.setText(R.id.tv_name, item.nickname)
                        val head = holder.getView<View>(R.id.iv_head)
                        head.setOnClickListener {
                            // Ignores taps that NotClickDoubleUtil reports as following the
                            // previous one too quickly, so one double tap opens a single profile.
                            if (NotClickDoubleUtil.isFastDoubleClick()) {
                                return@setOnClickListener
                            }
                            UserMainActivity.start(this@GuildRankNewActivity, item.userId)
                        }
                    }
                }
            })
        // Loads the first page only after the parameters, page listener and data manager are all
        // in place.
        pageRefreshRecyclerLayout.autoRefreshLayout()
    }

    companion object {
        fun start(context: Context, guildId: Int, type: Int) {
            val intent = Intent(context, GuildRankNewActivity::class.java)
            intent.putExtra("guildId", guildId)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    override fun onBackPressed() {
        // Back first closes an open date picker; only when the picker is closed does it leave the
        // screen.
        if (timeShadowLayout.visibility == View.VISIBLE) {
            timeShadowLayout.visibility = View.GONE
        } else {
            super.onBackPressed()
        }
    }

    // Removes from the new page the items whose id is already shown in the list
    private fun mergeRepeat(newData: MutableList<GuildRank.Rank>): MutableList<GuildRank.Rank> {
        // Each new item's id is compared with every row already in the adapter, and matches are
        // dropped through the iterator, so newData is edited in place and the returned list is the
        // same object. With current ids 1, 2, 3 and a new page of 3, 4, the page ends as just 4.
        val rvData = pageRefreshRecyclerLayout.adapter.data as MutableList<GuildRank.Rank>
        val tempIterator: MutableIterator<GuildRank.Rank> = newData.iterator()
        while (tempIterator.hasNext()) {
            val r = tempIterator.next()
            for (rv in rvData) {
                if (r.id == rv.id) {
                    tempIterator.remove()
                    break
                }
            }

        }
        return newData
    }

}
