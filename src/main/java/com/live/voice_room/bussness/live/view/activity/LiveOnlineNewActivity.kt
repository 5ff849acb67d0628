/*
 * Shows a paged, pull-to-refresh list of users in the current room and hands the tapped one back
 * to whoever opened it. The list type read from the launch intent chooses one of three setups: the
 * guild room queue, the video or voice mic list, or the person list used for red packets. Each
 * setup casts the same pageRefreshRecyclerLayout to its row type, points it at an endpoint with
 * the room id, binds rows to item_live_onlive and hooks up the empty view. Tapping a row posts its
 * bean on the default EventBus and finishes the activity. The refresh starts only after the chosen
 * setup is in place.
 */
package com.live.voice_room.bussness.live.view.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.widget.refresh.HRefreshRecyclerLayout
import com.privador.library.widget.refresh.page.HPageRefreshRecyclerLayout
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.bean.AnchorWheatListResult
import com.live.voice_room.bussness.live.data.bean.LiveMicroSortList
import com.live.voice_room.bussness.live.data.bean.LivePersonList
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.common.widget.UserLevelView
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils
import kotlinx.android.synthetic.main.activity_live_online.*
import org.greenrobot.eventbus.EventBus
import java.util.HashMap

class LiveOnlineNewActivity : HActivity<HMvpPresenter<*>>() {
    // 1=上麦相关的列表 2=红包相关的
    private var onlineType = 1

    companion object {
        /**
         * Intent extra key shared by openAct and initView. Both fall back to 1 when the value is
         * absent.
         */
        private val keyType = "onlineType"
        /**
         * Returns without starting anything when context is null. Called with only a context,
         * onlineType defaults to 1, which gives the mic list.
         */
        fun openAct(context: Context?, onlineType: Int = 1) {
            if (context == null) return
            val intent = Intent(context, LiveOnlineNewActivity::class.java)
            intent.putExtra(keyType, onlineType)
            context.startActivity(intent)
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_live_online
    }

    override fun initView() {
        // Read before initType and initPageRefreshRecycler, because both branch on it. A value
        // other than 1 or 2 keeps the default title, and the list setup then falls to the red
        // packet branch.
        onlineType = intent.getIntExtra(keyType, 1)
        initType()
        initPageRefreshRecycler()
    }

    private fun initType() {
        // Only type 2 changes the title and empty text. Type 1 keeps what the layout declares.
        if (onlineType == 2) {
            titleBar.setTitle(getString(R.string.select_object2))
            emptyView.text = getString(R.string.empty_list)
        }
    }

    private fun initPageRefreshRecycler() {
        // Type 1 splits again on the room kind from LiveRoomManager. Guild rooms use the queue
        // endpoint, and other rooms use the mic list.
        if (onlineType == 1) {
            if (LiveRoomManager.instance.isGuildRoom) {
                initGuildRoomView()
            } else {
                initVideoAndVoiceRoomView()
            }
        } else {
            initRedPacketPersonView()
        }
        // Runs last, after the chosen setup has set the endpoint, parameters and row binding.
        pageRefreshRecyclerLayout.autoRefreshLayout()
    }

    /**
     * Binds guild room queue rows with a name, a round avatar and a label for status 3, but no
     * level view.
     */
    private fun initGuildRoomView() {
        val pageLayout =
            pageRefreshRecyclerLayout as HPageRefreshRecyclerLayout<AnchorWheatListResult.AnchorWheatBean>
        val mParamsMap = HashMap<String, String>()
        // The room id is sent as a string because the request parameters are a String map.
        mParamsMap["roomId"] = LiveRoomManager.instance.roomId.toString()
        pageLayout.initHttpInfo(
            "room/paimai/list",
            AnchorWheatListResult.AnchorWheatBean::class.java, mParamsMap
        )
        pageLayout.tDataManager =
            object : HRefreshRecyclerLayout.DataManager<AnchorWheatListResult.AnchorWheatBean>() {
                override fun getItemLayoutId(): Int {
                    return R.layout.item_live_onlive
                }

                override fun convertView(
                    baseViewHolder: BaseViewHolder,
                    item: AnchorWheatListResult.AnchorWheatBean
                ) {
                    baseViewHolder.setText(R.id.roomNameTv, item.nickname)
                    ImageUtil.loadCircleImg(
                        this@LiveOnlineNewActivity,
                        baseViewHolder.getView(com.chunfeng.live.cavs.R.id.userHeaderImg),
                        Utils.handleImg(item.headimgUrl)
                    )
                    val waitTypeTv = baseViewHolder.getView<TextView>(R.id.waitTypeTv)
                    // Only status 3 shows this label here; other rows clear it.
                    if (item.status == 3) {
                        waitTypeTv.text = getString(R.string.count_time)
                    } else {
                        waitTypeTv.text = ""
                    }

                    // Posting before finish hands the chosen bean to EventBus subscribers of its
                    // class. The activity then closes without a result intent.
                    baseViewHolder.itemView.setClickNotDoubleListener {
                        EventBus.getDefault().post(item)
                        finish()
                    }
                }
            }
        pageLayout.setOnPageListener(object :
            HPageRefreshRecyclerLayout.OnPageListener<AnchorWheatListResult.AnchorWheatBean>() {
            override fun showData(
                data: MutableList<AnchorWheatListResult.AnchorWheatBean>?,
                isRefresh: Boolean
            ) {
                // A null list also skips the removal below. The safe call gives null, not true, so
                // the iterator is null and the loop does not run.
                if (data?.isNullOrEmpty() == true) return
                val mIterator = data?.iterator()
                while (mIterator?.hasNext() == true) {
                    val bean = mIterator.next()
                    // Removes only the first row whose userId matches the current user, then
                    // stops. For rows [A, me, B, me], the result is [A, B, me].
                    if (bean.userId == UserUtil.userId) {
                        mIterator.remove()
                        return
                    }
                }
            }

            override fun setEmptyView(isShow: Boolean) {
                ll_none.visibility = if (isShow) View.VISIBLE else View.GONE
            }
        })
    }

    /**
     * Unlike the guild list, these rows also show the wealth level. For statuses other than 3,
     * they show a video or voice icon and label.
     */
    private fun initVideoAndVoiceRoomView() {
        val pageLayout =
            pageRefreshRecyclerLayout as HPageRefreshRecyclerLayout<LiveMicroSortList.LiveMicroSort>
        val mParamsMap = HashMap<String, String>()
        mParamsMap["roomId"] = LiveRoomManager.instance.roomId.toString()
        // Video rooms and voice rooms use different list endpoints, and both receive the same
        // roomId parameter.
        pageLayout.initHttpInfo(
            if (LiveRoomManager.instance.isVideoLive) "lianmai/list" else "lianmai/voice/list",
            LiveMicroSortList.LiveMicroSort::class.java, mParamsMap
        )
        pageLayout.tDataManager =
            object : HRefreshRecyclerLayout.DataManager<LiveMicroSortList.LiveMicroSort>() {
                override fun getItemLayoutId(): Int {
                    return R.layout.item_live_onlive
                }

                override fun convertView(
                    baseViewHolder: BaseViewHolder,
                    item: LiveMicroSortList.LiveMicroSort
                ) {
                    baseViewHolder.setText(R.id.roomNameTv, item.nickname)
                    ImageUtil.loadCircleImg(
                        this@LiveOnlineNewActivity,
                        baseViewHolder.getView(com.chunfeng.live.cavs.R.id.userHeaderImg),
                        Utils.handleImg(item.headimgUrl)
                    )
                    val userLevelView = baseViewHolder.getView<UserLevelView>(R.id.userLevelView)
                    userLevelView.addWealthLevel(item.wealthLevel)
                    val waitTypeTv = baseViewHolder.getView<TextView>(R.id.waitTypeTv)
                    // Status 3 clears any icon first, because the recycler reuses rows and an
                    // earlier bind may have left the video or voice icon.
                    if (item.status == 3) {
                        waitTypeTv.setCompoundDrawablesRelative(null, null, null, null)
                        waitTypeTv.text = getString(R.string.count_time)
                    } else {
                        // lianmaiType 1 shows the video icon and label. Every other value,
                        // including 0, shows the voice ones.
                        if (item.lianmaiType == 1L) {
                            val drawable = ContextCompat.getDrawable(
                                this@LiveOnlineNewActivity,
                                R.mipmap.live_ic_video_small
                            )
                            // Bounds are set from the drawable's minimum size because
                            // setCompoundDrawablesRelative draws with whatever bounds the drawable
                            // already has. If getDrawable returns null, the safe call leaves the
                            // text without an icon.
                            drawable?.setBounds(
                                0,
                                0, drawable.minimumWidth,
                                drawable.minimumHeight
                            )
                            waitTypeTv.setCompoundDrawablesRelative(drawable, null, null, null)
                            waitTypeTv.text = getString(R.string.video_page)
                        } else {
                            val drawable = ContextCompat.getDrawable(this@LiveOnlineNewActivity, R.mipmap.live_ic_voice_small)
                            drawable?.setBounds(
                                0,
                                0, drawable.minimumWidth,
                                drawable.minimumHeight
                            )
                            waitTypeTv.setCompoundDrawablesRelative(drawable, null, null, null)
                            waitTypeTv.text = getString(R.string.voice_chat)
                        }
                    }

                    baseViewHolder.itemView.setClickNotDoubleListener {
                        EventBus.getDefault().post(item)
                        finish()
                    }
                }
            }
        pageLayout.setOnPageListener(object :
            HPageRefreshRecyclerLayout.OnPageListener<LiveMicroSortList.LiveMicroSort>() {
            // Left empty, so this list keeps every row, including the current user's own entry.
            override fun showData(
                data: MutableList<LiveMicroSortList.LiveMicroSort>?,
                isRefresh: Boolean
            ) {
            }

            override fun setEmptyView(isShow: Boolean) {
                ll_none.visibility = if (isShow) View.VISIBLE else View.GONE
            }
        })
    }

    /**
     * Person list for red packets. It sets the page listener before the row binding, and its rows
     * show name, avatar and wealth level with no status label.
     */
    private fun initRedPacketPersonView() {
        val pageLayout =
            pageRefreshRecyclerLayout as HPageRefreshRecyclerLayout<LivePersonList.LivePerson>
        val mParamsMap = HashMap<String, String>()
        mParamsMap["roomId"] = LiveRoomManager.instance.roomId.toString()
        // Fixed values sent along with roomId to room/person/list.
        mParamsMap["type"] = "0"
        mParamsMap["userVerifiedType"] = "1"
        pageLayout.initHttpInfo(
            "room/person/list", LivePersonList.LivePerson::class.java, mParamsMap
        )
        pageLayout.setOnPageListener(object : HPageRefreshRecyclerLayout.OnPageListener<LivePersonList.LivePerson>() {
            override fun showData(
                data: MutableList<LivePersonList.LivePerson>?,
                isRefresh: Boolean
            ) {
                // Same rule as the guild list: a null or empty list is left alone, and only the
                // first row of the current user is removed.
                if (data?.isNullOrEmpty() == true) return
                val mIterator = data?.iterator()
                while (mIterator?.hasNext() == true) {
                    val person = mIterator.next()
                    if (person.userId == UserUtil.userId) {
                        mIterator.remove()
                        return
                    }
                }
            }

            override fun setEmptyView(isShow: Boolean) {
                ll_none.visibility = if (isShow) View.VISIBLE else View.GONE
            }
        })
        pageLayout.tDataManager =
            object : HRefreshRecyclerLayout.DataManager<LivePersonList.LivePerson>() {
                override fun getItemLayoutId(): Int {
                    return R.layout.item_live_onlive
                }

                override fun convertView(
                    baseViewHolder: BaseViewHolder,
                    item: LivePersonList.LivePerson
                ) {
                    baseViewHolder.setText(R.id.roomNameTv, item.nickname)
                    ImageUtil.loadCircleImg(
                        this@LiveOnlineNewActivity,
                        baseViewHolder.getView(com.chunfeng.live.cavs.R.id.userHeaderImg),
                        Utils.handleImg(item.headimgUrl)
                    )
                    val userLevelView = baseViewHolder.getView<UserLevelView>(R.id.userLevelView)
                    userLevelView.addWealthLevel(item.wealthLevel)

                    baseViewHolder.itemView.setClickNotDoubleListener {
                        // Guards the current user's own row, which stays in the list when it is a
                        // second copy that showData skipped. Tapping it shows a toast instead of
                        // posting, and the screen stays open.
                        if (item.userId == UserUtil.userId) {
                            ToastUtil.showMsgCenter(R.string.can_not_give_myself2)
                            return@setClickNotDoubleListener
                        }
                        EventBus.getDefault().post(item)
                        finish()
                    }
                }
            }
    }
}
