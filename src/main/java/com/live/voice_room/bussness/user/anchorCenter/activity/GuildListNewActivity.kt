/*
 * Shows a paged, pull-to-refresh list of all guilds from the "guild/list" endpoint, sent with no
 * extra parameters. Each row shows the guild logo, name, chairman nickname and a one-line remark.
 * Tapping the remark expands or collapses it. The apply button opens the guild's detail screen.
 */
package com.live.voice_room.bussness.user.anchorCenter.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.glide.ImageUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.refresh.HRefreshRecyclerLayout
import com.privador.library.widget.refresh.page.HPageRefreshRecyclerLayout
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.bean.ListGuild
import kotlinx.android.synthetic.main.user_activity_labour_union_list_new.*

class GuildListNewActivity : HActivity<HMvpPresenter<*>>() {
    override fun setLayoutId(): Int {
        return R.layout.user_activity_labour_union_list_new
    }

    override fun initView() {
        refreshRecyclerLayout.setTDataManager(object :
            HRefreshRecyclerLayout.DataManager<ListGuild.Result>() {

            override fun getItemLayoutId(): Int {
                return R.layout.user_item_labour_list;
            }

            override fun convertView(
                baseViewHolder: BaseViewHolder,
                item: ListGuild.Result
            ) {
                ImageUtil.loadCircleImg(
                    this@GuildListNewActivity,
                    baseViewHolder.getView(R.id.hiv_head),
                    item.guildLogo
                )
                baseViewHolder.setText(
                    R.id.tv_sign,
                    getString(R.string.old_member) + ": " + item.chairmanPersonInfo.nickname
                )
                baseViewHolder.setText(R.id.tv_name, item.guildName)
                val tv_info = baseViewHolder.getView<TextView>(R.id.tv_info)
                tv_info.setText(item.guildRemark)
                // Reset to one line on every bind, so a recycled row never stays expanded from an
                // earlier guild.
                tv_info.setMaxLines(1)
                tv_info.setEllipsize(TextUtils.TruncateAt.END)
                baseViewHolder.getView<View>(R.id.tv_apply).setClickNotDoubleListener {
                    GuildDetailNewActivity.startActivity(this@GuildListNewActivity, item.guildId)
                }

                tv_info.setClickNotDoubleListener {
                    // Toggles between one line and a 1000-line cap, which in practice shows the
                    // whole remark.
                    if (tv_info.getMaxLines() == 1) {
                        tv_info.setMaxLines(1000)
                    } else {
                        tv_info.setMaxLines(1)
                    }
                }

            }
        })
        // Left empty because the guild list is not filtered.
        val hashMap: MutableMap<String, String> = HashMap()
        (refreshRecyclerLayout as HPageRefreshRecyclerLayout<ListGuild.Result>).initHttpInfo(
            "guild/list",
            ListGuild.Result::class.java,
            hashMap
        )

        // Triggers the first page load once the data manager and endpoint are set.
        refreshRecyclerLayout.autoRefreshLayout()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(
                Intent(
                    context, GuildListNewActivity::class.java
                )
            )
        }
    }

}
