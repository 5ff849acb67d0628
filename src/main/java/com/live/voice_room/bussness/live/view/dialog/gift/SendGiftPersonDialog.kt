/*
 * A popup, placed below a given anchor view, that lets the user pick who receives a gift.
 * showDialog copies the listener and flags onto a new instance before XPopup shows it, because
 * onCreate reads them when it builds the view. onCreate fills the list from one of two requests:
 * the online person list for video-live rooms, or the voice mic list, which can be headed by the
 * anchor, for other rooms. When a load succeeds, the first fetched entry goes to the listener as
 * the default. A tapped row, or the all-mic entry, goes to onItemClick, and then the popup
 * dismisses.
 */
package com.live.voice_room.bussness.live.view.dialog.gift

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.LiveAnchorInfo
import com.live.voice_room.bussness.live.data.bean.LivePersonList
import com.live.voice_room.bussness.live.data.bean.LivePersonList.LivePerson
import com.live.voice_room.bussness.live.data.bean.VoiceLianmaiBean
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.activity.LiveOnlineNewActivity
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.core.PositionPopupView
import java.util.LinkedList

class SendGiftPersonDialog constructor(context: Context) : PositionPopupView(context) {

    companion object {
        /**
         * The Y offset is the anchor's top on screen plus its height plus 4dp, so the popup opens
         * just under the anchor. For example, a top of 300px, a height of 100px and 4dp converting
         * to 12px give an offset of 412px. The X offset is a fixed 12dp.
         */
        fun showDialog(
            context: Context,
            onActionClickListener: OnActionListener?,
            hasSendUserInfo: Boolean,
            view: View,
            isShowAllMicView: Boolean = false,
            isEnableAllMicView: Boolean = false
        ) {
            val dialog = SendGiftPersonDialog(context)
            dialog.onActionClickListener = onActionClickListener
            dialog.hasSendUserInfo = hasSendUserInfo
            dialog.isShowAllMicView = isShowAllMicView
            dialog.isEnableAllMicView = isEnableAllMicView
            val local = IntArray(2)
            view.getLocationOnScreen(local)
            val mOffsetX = ViewUtil.dip2px(12f)
            XPopup.Builder(context)
                .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                .hasShadowBg(false)
                .isDestroyOnDismiss(true)
                .offsetX(mOffsetX)
                .offsetY(local[1] + view.height + ViewUtil.dip2px(4f))
                .asCustom(dialog).show()
        }
    }

    private var onActionClickListener: OnActionListener? = null
    private var hasSendUserInfo = false
    private var isShowAllMicView = false
    private var isEnableAllMicView = false

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_gift_send_person
    }

    override fun onCreate() {
        super.onCreate()
        // The all-mic entry appears only when isShowAllMicView is true. If it is shown but not
        // enabled, it is dimmed to 0.3 alpha and gets no click handler.
        findViewById<AppCompatTextView>(R.id.tv_all_mic).visibility =
            if (isShowAllMicView) View.VISIBLE else View.GONE
        findViewById<AppCompatTextView>(R.id.tv_all_mic).alpha = if (isEnableAllMicView) 1f else 0.3f
        if (isEnableAllMicView) {
            findViewById<AppCompatTextView>(R.id.tv_all_mic).setClickNotDoubleListener {
                val mAllMicPerson = LivePersonList.LivePerson()
                // A userId of -1 tells the listener that the pick means everyone on the mic, not a
                // single user.
                mAllMicPerson.userId = -1
                onActionClickListener?.onItemClick(mAllMicPerson)
                dismiss()
            }
        }
        // The adapter starts with no data, so only the footer shows until a request succeeds.
        val mAdapter = object : BaseQuickAdapter<LivePerson, BaseViewHolder>(
            R.layout.item_dialog_person,
            null
        ) {
            override fun convert(holder: BaseViewHolder, person: LivePerson) {
                val ivHead = holder.getView<ImageView>(com.chunfeng.live.cavs.R.id.iv_head)
                val tvName = holder.getView<TextView>(com.chunfeng.live.cavs.R.id.tv_name)
                ImageUtil.loadCircleImg(
                    context,
                    ivHead,
                    Utils.handleImg(person.headimgUrl)
                )
                tvName.text = person.nickname
            }
        }
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val person = adapter.data[position] as LivePerson
            val userId = person.userId
            // Picking yourself shows a toast and leaves the popup open, and no callback fires.
            if (userId == UserUtil.getUserId()) {
                ToastUtil.showMsgCenter(R.string.can_not_give_myself)
                return@setOnItemClickListener
            }
            onActionClickListener?.onItemClick(person)
            dismiss()
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        // The footer is built in code: a 30dp-tall row with translucent white "read more" text.
        // Tapping it opens LiveOnlineNewActivity with 1 and dismisses the popup.
        val footer = TextView(context)
        footer.text = context.getString(R.string.read_more)
        footer.gravity = Gravity.CENTER
        footer.setTextColor(Color.parseColor("#80ffffff"))
        footer.textSize = 11f
        footer.layoutParams =
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewUtil.dip2px(30f)
            )
        footer.setPaddingRelative(0, 0, 0, ViewUtil.dip2px(3f))
        footer.setOnClickListener {
            LiveOnlineNewActivity.openAct(context, 1)
            dismiss()
        }
        mAdapter.setFooterView(footer)
        // Video-live rooms load the live person list for the current room id.
        if (LiveRoomManager.getInstance().isVideoLive) {
            LiveApi.getInstance()
                .livePersonList(LiveRoomManager.getInstance().roomId, 1, 1, 8)
                .`as`(RxUtil.bindLifecycle())
                .subscribe(object : HttpObserver<LivePersonList>() {
                    // Errors are ignored, so the list stays empty apart from the footer.
                    override fun onError(e: HttpErrorException) {
                    }

                    override fun onSuccess(livePeople: LivePersonList) {
                        val result = livePeople.result
                        if (result != null) {
                            // Only a non-empty result changes anything: it reports its first entry
                            // as the default, adjusts the height and fills the list.
                            if (result.size > 0) {//默认当前第一个人
                                onActionClickListener?.onLivePersonList(result[0])
                                setRecyclerViewHeight(result.size)
                                mAdapter.setList(result)
                            }
                        }
                    }
                })
        } else {
            // The ?. chain subscribes nothing when voiceLianMaiList returns null, and in that case
            // the list stays empty.
            val observable = LiveApi.getInstance().voiceLianMaiList(
                    LiveRoomManager.getInstance().roomId.toString()
                )
            observable
                ?.`as`(RxUtil.bindLifecycle())
                ?.subscribe(object : HttpObserver<List<VoiceLianmaiBean>?>() {
                    override fun onSuccess(livePeople: List<VoiceLianmaiBean>?) {
                        val livePersonListSetup = LinkedList<LivePerson>()
                        // When hasSendUserInfo is true, the anchor is added first. If the room
                        // info or the anchor is missing, this returns early and the list is never
                        // filled, even when there are mic users.
                        if (hasSendUserInfo) {
                            val roomInfo = LiveRoomManager.getInstance().roomInfo
                            val anchorInfo: LiveAnchorInfo? = roomInfo?.liveUserInfo
                            if (anchorInfo == null) return
                            val livePerson = LivePerson()
                            livePerson.headimgUrl = anchorInfo.headimgUrl
                            livePerson.nickname = anchorInfo.nickname
                            livePerson.userId = anchorInfo.userId
                            livePersonListSetup.add(livePerson)
                        }
                        // The default passed to onVoiceLianMaiList is always the first mic entry,
                        // never the prepended anchor.
                        if (!livePeople.isNullOrEmpty()) {
                            //默认当前第一个人
                            onActionClickListener?.onVoiceLianMaiList(livePeople[0])
                            for (person in livePeople) {
                                val livePerson = LivePerson()
                                livePerson.headimgUrl = person.headimgUrl
                                livePerson.nickname = person.nickname
                                livePerson.userId = person.userId
                                livePersonListSetup.add(livePerson)
                            }
                        }
                        // The count includes the anchor. For example, the anchor plus 6 mic users
                        // gives 7, which triggers the fixed height.
                        setRecyclerViewHeight(livePersonListSetup.size)
                        mAdapter.setList(livePersonListSetup)
                    }

                    override fun onError(e: HttpErrorException) {}
                })
        }
    }

    /**
     * More than 6 rows sets a fixed 240dp height so the list scrolls inside it. With 6 or fewer
     * rows the layout's own height is kept, and this method never shrinks the height back.
     */
    private fun setRecyclerViewHeight(mSize: Int) {
        if (mSize > 6) {
            val mLayoutParams = findViewById<RecyclerView>(R.id.recyclerView).layoutParams
            mLayoutParams.height = ViewUtil.dip2px(240f)
            findViewById<RecyclerView>(R.id.recyclerView).layoutParams = mLayoutParams
        }
    }

    /**
     * onItemClick receives the user's pick. The other two methods receive the default first entry
     * from whichever request ran.
     */
    interface OnActionListener {
        fun onItemClick(person: LivePerson?)
        fun onLivePersonList(person: LivePerson?)
        fun onVoiceLianMaiList(person: VoiceLianmaiBean?)
    }
}
