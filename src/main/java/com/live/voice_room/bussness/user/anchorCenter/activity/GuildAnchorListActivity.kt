/*
 * Shows a paged, pull-to-refresh list of the anchors in one guild. A data manager binds each
 * anchor row. The paged layout is then given the "guild/anchor/list" endpoint and a guildId
 * parameter taken from the launching intent. Only after that is the first load triggered. Tapping
 * a row opens the anchor's profile, and tapping the live badge enters that anchor's room.
 */
package com.live.voice_room.bussness.user.anchorCenter.activity

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.glide.ImageUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.refresh.HRefreshRecyclerLayout
import com.privador.library.widget.refresh.page.HPageRefreshRecyclerLayout
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import com.live.voice_room.main.data.bean.AnchorList
import com.live.voice_room.util.Utils
import kotlinx.android.synthetic.main.user_activity_labour_union_anchor_list.*

class GuildAnchorListActivity : HActivity<HMvpPresenter<*>>() {
    override fun setLayoutId(): Int {
        return R.layout.user_activity_labour_union_anchor_list
    }

    override fun initView() {
        // Must be set before initHttpInfo and autoRefreshLayout, since the loaded items are bound
        // through this manager.
        refreshLayout.setTDataManager(object : HRefreshRecyclerLayout.DataManager<AnchorList.Anchor>() {

            override fun getItemLayoutId(): Int {
                return R.layout.user_item_live_center;
            }

            override fun convertView(
                baseViewHolder: BaseViewHolder,
                item: AnchorList.Anchor
            ) {
                ImageUtil.loadCircleImg(this@GuildAnchorListActivity, baseViewHolder.getView(R.id.iv_head),Utils.handleImg(item.headimgUrl))
                baseViewHolder.setText(R.id.tv_name, item.nickname)
                // Only the age is written as text; sex is shown by the icon and enabled state set
                // below.
                baseViewHolder.setText(R.id.tv_sex_age, item.age.toString())

                // Only sex 1 gets the male icon and the enabled state; any other value, including
                // unknown ones, gets the female icon and the disabled state.
                if (item.sex == 1) {
                    baseViewHolder.getView<View>(R.id.tv_sex_age).setEnabled(true)
                    val drawable = ContextCompat.getDrawable(
                        this@GuildAnchorListActivity,
                        R.mipmap.icon_man
                    )
                    baseViewHolder.getView<HTextView>(R.id.tv_sex_age)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
                } else {
                    baseViewHolder.getView<View>(R.id.tv_sex_age).setEnabled(false)
                    val drawable = ContextCompat.getDrawable(
                        this@GuildAnchorListActivity,
                        R.mipmap.icon_female
                    )
                    baseViewHolder.getView<HTextView>(R.id.tv_sex_age)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
                }
                // The room id is read from the row's item when tapped, so each row enters its own
                // anchor's room.
                baseViewHolder.getView<View>(R.id.fl_in_living).setClickNotDoubleListener {
                    val builder = LiveStartConfigBuilder()
                    builder.setRoomId(item.roomId)
                    LiveStartHelperNew.enterLiveActivity(this@GuildAnchorListActivity, builder)
                }

                //直播状态
                if (item.status == 1) {
                    // Both branches set visibility, so a recycled row never keeps the badge of a
                    // previous live anchor; the animated icon loads only when status is 1.
                    baseViewHolder.getView<View>(R.id.fl_in_living).visibility = View.VISIBLE
                    ImageUtil.loadGif(this@GuildAnchorListActivity,baseViewHolder.getView(R.id.liveImg),R.mipmap.live_online)
                } else {
                    baseViewHolder.getView<View>(R.id.fl_in_living).visibility = View.GONE
                }

                //点击事件
                baseViewHolder.getView<View>(R.id.fl_main).setClickNotDoubleListener {
                    UserMainActivity.start(this@GuildAnchorListActivity, item.userId)
                }


            }
        })
        val hashMap: MutableMap<String, String> = HashMap()
        // The id travels as an Int extra and is sent as a string; a missing extra sends "0".
        hashMap["guildId"] = intent.getIntExtra("guildId",0).toString()
        (refreshLayout as HPageRefreshRecyclerLayout<AnchorList.Anchor>).initHttpInfo("guild/anchor/list", AnchorList.Anchor::class.java, hashMap)
        // Starts the first fetch; later pages load through the paged layout.
        refreshLayout.autoRefreshLayout()
    }

    companion object {
        /**
         * Puts guildId as an Int extra, which initView reads with getIntExtra.
         */
        fun startActivity(context: Context, guildId: Int) {
            context.startActivity(
                Intent(
                    context, GuildAnchorListActivity::class.java
                ).putExtra("guildId", guildId)
            )
        }
    }
}
