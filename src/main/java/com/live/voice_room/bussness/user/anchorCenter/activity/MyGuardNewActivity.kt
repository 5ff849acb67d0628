/*
 * Lists the guards of the signed-in user, with the nickname from UserUtil in the title. A paged
 * layout loads "guardian/my/list" without extra parameters, and each row shows the guard's
 * circular avatar, nickname and expiry time. The page listener only toggles the empty-state text;
 * showData does nothing, so pages are shown as the layout delivers them.
 */
package com.live.voice_room.bussness.user.anchorCenter.activity

import android.content.Context
import android.content.Intent
import android.view.View

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.RTLUtils
import com.privador.library.util.glide.ImageUtil
import com.privador.library.widget.refresh.HRefreshRecyclerLayout
import com.privador.library.widget.refresh.page.HPageRefreshRecyclerLayout
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.bean.MyListGuard
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils
import kotlinx.android.synthetic.main.user_activity_my_guard.*

class MyGuardNewActivity : HActivity<HMvpPresenter<*>>() {
    override fun setLayoutId(): Int = R.layout.user_activity_my_guard

    override fun isFontIconDark(): Boolean = false

    override fun initView() {
        // The title is the user's nickname followed directly by the localized guards label, with
        // no separator added.
        tv_name.text = "${UserUtil.nickname}${getString(R.string.guards)}"
        initPageRefreshView()
    }

    private fun initPageRefreshView() {
        val pageLayout = pageRefreshRecyclerLayout as HPageRefreshRecyclerLayout<MyListGuard.Result>
        pageLayout.initHttpInfo("guardian/my/list", MyListGuard.Result::class.java)
        pageLayout.setTDataManager(object :
            HRefreshRecyclerLayout.DataManager<MyListGuard.Result>() {
            override fun getItemLayoutId(): Int {
                return R.layout.user_item_guard_list
            }

            override fun convertView(holder: BaseViewHolder, item: MyListGuard.Result) {
                ImageUtil.loadCircleImg(
                    this@MyGuardNewActivity,
                    holder.getView(R.id.iv_head),
                    item.headimgUrl
                )
                holder.setText(R.id.tv_name, item.nickname)
                holder.setText(
                    R.id.tv_end_time,
                    Utils.transferLongToDate2(item.expireTime, RTLUtils.isRTL())
                )
            }
        })

        pageLayout.setOnPageListener(object :
            HPageRefreshRecyclerLayout.OnPageListener<MyListGuard.Result>() {
            override fun showData(data: MutableList<MyListGuard.Result>?, isRefresh: Boolean) {

            }

            override fun setEmptyView(isShow: Boolean) {
                showEmptyView(isShow)
            }

        })
        // Starts the first load only after the data manager and page listener are attached.
        pageLayout.getData()
    }

    private fun showEmptyView(isShow: Boolean) {
        tv_empty.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    companion object {
        fun openAct(context: Context?) {
            // A null context makes the call return silently without starting the screen.
            context ?: let {
                return
            }
            context.startActivity(Intent(context, MyGuardNewActivity::class.java))
        }
    }
}
