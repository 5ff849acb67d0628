/*
 * Shows a bottom popup with another user's profile in a live voice room and lets the viewer copy
 * their ID, report them, follow them, add them as a friend, open their main page or send a gift.
 * The companion showDialog drops calls for the current user or for a dead Activity, sets userId
 * and isShowGift, then shows the popup through XPopup. onCreate then runs initView, which decides
 * whether the gift button shows, and getUserInfo, whose reply is stored in userInfo and drawn by
 * showUserInfo. Most click handlers return early until userInfo has loaded, and the follow actions
 * change userInfo.isAttention locally before redrawing the button.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.app.Activity
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.privador.library.util.common.CommonUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.shape.widget.HFrameLayout
import com.privador.library.widget.shape.widget.HImageView
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.data.ChatApi
import com.live.voice_room.bussness.chat.view.dialog.ChatDialog
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.view.dialog.gift.GiftNewDialog
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.bussness.user.userInfo.dialog.AddFriendVerifyDialog
import com.live.voice_room.common.widget.ItemDialog
import com.live.voice_room.common.widget.NobleHeaderImageView
import com.live.voice_room.common.widget.redname.RedNameTextView
import com.live.voice_room.common.widget.span.SpanUtil
import com.live.voice_room.event.AttentionBus
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView

import org.greenrobot.eventbus.EventBus

/**
 * userId and isShowGift must be assigned before the popup is shown, because onCreate reads both;
 * showDialog does this right after constructing the instance.
 */
class UserInfoNewDialog(context: Context) : BottomPopupView(context), View.OnClickListener {
    companion object {
        /**
         * @param context   必须是activity
         * @param userId     用户id
         * @param isShowGift 是否显示送礼
         */
        fun showDialog(context: Context?, userId: Long, isShowGift: Boolean) {
            // Opening one's own card is skipped entirely, so this dialog never appears for the
            // logged-in user.
            if (userId == UserUtil.getUserId()) {
                return
            }
            // The popup needs a live Activity; a null, non-Activity or destroyed context returns
            // silently with nothing shown.
            if (context == null || context !is Activity || context.isDestroyed) {
                return
            }
            val dialog = UserInfoNewDialog(context)
            dialog.userId = userId
            dialog.isShowGift = isShowGift
            // isDestroyOnDismiss(true) makes XPopup destroy the view on dismiss, and a new dialog
            // instance is built on every call.
            XPopup.Builder(context).isDestroyOnDismiss(true).asCustom(dialog).show()
        }
    }


    /**
     * Target user's ID; it stays 0 until showDialog assigns it.
     */
    private var userId = 0L
    /**
     * Profile from getUserInfo; it is null until the request succeeds, and most click handlers and
     * draw helpers return early while it is null.
     */
    private var userInfo: UserInfo? = null
    /**
     * Computed in initView; getUserInfo's success handler also reads it to decide which buttons to
     * hide for users where isThisAppUser is false.
     */
    private var isShowGiftView = false // 是否显示送礼按钮
    private var isShowGift = false //是否显示送礼

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_user_info
    }

    override fun getMaxWidth(): Int {
        return ViewUtil.getScreenWidth()
    }

    override fun onCreate() {
        super.onCreate()
        initView()
        getUserInfo()
    }

    private fun initView() {
        // All six buttons route to onClick, which tells them apart by view id.
        findViewById<HFrameLayout>(R.id.userIdView).setClickNotDoubleListener(this)
        findViewById<TextView>(R.id.tv_report2).setClickNotDoubleListener(this)
        findViewById<HImageView>(R.id.attentionTv).setClickNotDoubleListener(this)
        findViewById<HImageView>(R.id.friendTv).setClickNotDoubleListener(this)
        findViewById<HImageView>(R.id.mainPagerTv).setClickNotDoubleListener(this)
        findViewById<HImageView>(R.id.iv_gift).setClickNotDoubleListener(this)
        //判断是否房主或连麦的人
        val headId = LiveRoomManager.getInstance().roomInfo?.liveUserInfo?.userId
        // If roomInfo or liveUserInfo is null, headId is null and never equals userId, so control
        // falls through to the linker-list scan.
        if (headId == userId) {  //房主ID
            isShowGiftView = true
        } else {
            // Every current linker is checked; a match sets the flag, and the loop does not break,
            // since further matches change nothing.
            val linkList = LiveVoiceLinkerManager.getInstance().getLinerList()
            for (userBean in linkList) {
                if (userBean.userId == userId) { //主播ID
                    isShowGiftView = true
                }
            }
        }

        // Being the owner or a linker is not enough: the caller must also have asked for gifting,
        // and the target must not be the current user. Example: a linker opened with isShowGift
        // false ends with false and the gift button gone.
        isShowGiftView = isShowGiftView && isShowGift && userId != UserUtil.getUserId()
        findViewById<HImageView>(R.id.iv_gift).visibility = if (isShowGiftView) View.VISIBLE else View.GONE
        if (isShowGiftView) {
            // The gift image is loaded only when the button is visible.
            ImageUtil.loadImg(context, findViewById(R.id.iv_gift), R.mipmap.gift_btn2)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.chunfeng.live.cavs.R.id.userIdView -> {
                if (userInfo == null) {
                    return
                }
                // numId is copied when it differs from id, otherwise id; for example id 1001 and
                // numId 8888 copies "8888".
                val idStr = if (userInfo!!.id != userInfo!!.numId) userInfo!!.numId.toString() else userInfo!!.id.toString()
                CommonUtil.copyText(context, idStr)
                ToastUtil.showMsg(context.getString(R.string.copy_suc))
            }

            com.chunfeng.live.cavs.R.id.tv_report2 -> {
                // The chosen list position is zero-based and is sent to userReport as position +
                // 1, so the first item maps to 1.
                ItemDialog.showDialog(context, ItemDialog.ItemConstance.repostUserHandler,
                    object : ItemDialog.OnActionListener {
                        override fun onPositionClick(position: Int) {
                            UserApi.getInstance().userReport(userId, position + 1)
                                .`as`(RxUtil.bindLifecycle())
                                .subscribe(object : HttpObserver<Any?>(HttpObserver.Builder().setShowError(false)) {
                                    override fun onError(e: HttpErrorException) {
                                        dismiss()
                                        ToastUtil.showMsg(context.getString(R.string.think_feedback))
                                    }

                                    override fun onSuccess(result: Any?) {
                                        dismiss()
                                        ToastUtil.showMsg(context.getString(R.string.think_feedback))
                                    }
                                })
                        }
                    })
            }

            com.chunfeng.live.cavs.R.id.attentionTv -> { //关注用戶
                // Following oneself is blocked; if userInfo is still null the comparison is false,
                // and attention() then returns on its own null check.
                if (UserUtil.getUserId() == userInfo?.id) {
                    return
                }
                attention()
            }

            com.chunfeng.live.cavs.R.id.friendTv -> { //加好友
                if (userInfo == null) {
                    return
                }
                //是好友直接进入聊天页面
                if (userInfo?.isBuddy == 1) {
                    // For an existing friend the chat opens directly and this popup closes.
                    ChatDialog.showDialog(context, userId.toString(), userInfo!!.nickname)
                    dismiss()
                    return
                }
                // Otherwise the verification dialog collects a message, which addFriend sends;
                // this popup stays open.
                AddFriendVerifyDialog.showDialog(context, object : AddFriendVerifyDialog.OnActionListener {
                    override fun getVerifyInfo(info: String) {
                        //发送好友请求
                        addFriend(info)
                    }
                })
            }

            com.chunfeng.live.cavs.R.id.mainPagerTv -> {
                // Needs only userId, not the loaded profile, so it works before getUserInfo
                // returns.
                UserMainActivity.start(context, userId)
                dismiss()
            }
            com.chunfeng.live.cavs.R.id.iv_gift -> {
                if (userInfo == null) {
                    return
                }
                // Dismisses first, then opens the gift dialog for the current room with the loaded
                // avatar, nickname and id.
                dismiss()
                GiftNewDialog.showDialog(context, LiveRoomManager.getInstance().roomId, userInfo!!.headimgUrl, userInfo!!.nickname, userInfo!!.id)
            }
        }
    }

    private fun getUserInfo() {
        // The result is stored in the field before showUserInfo runs, because showMedalTv and
        // showAttentionUI read the field rather than the parameter.
        UserApi.getInstance().getUserInfo(userId, true, 1, 1).`as`(RxUtil.bindLifecycle()).subscribe(object : HttpObserver<UserInfo>() {
            override fun onSuccess(userInfo: UserInfo) {
                this@UserInfoNewDialog.userInfo = userInfo
                showUserInfo(userInfo)

                // With the gift button shown, only follow, friend and main page are hidden, so
                // gifting stays available; otherwise the whole bottom bar becomes INVISIBLE and
                // still keeps its space in the layout.
                if (!userInfo.isThisAppUser()) {
                    if (isShowGiftView) {
                        findViewById<View>(R.id.attentionTv).visibility = View.GONE
                        findViewById<View>(R.id.friendTv).visibility = View.GONE
                        findViewById<View>(R.id.mainPagerTv).visibility = View.GONE
                    } else {
                        findViewById<View>(R.id.cons_bottom).visibility = View.INVISIBLE
                    }
                }
            }

            override fun onError(e: HttpErrorException) {
                // Error code 7 shows the banned message and dismisses after 1000 ms, posted on
                // tv_name; if that view is null nothing is posted and the popup stays open. Other
                // errors leave the popup showing whatever it already had.
                if (7 == e.getCode()) {
                    ToastUtil.showMsg(R.string.str_other_user_banned2)
                    val tv = findViewById<RedNameTextView>(R.id.tv_name)
                    tv?.postDelayed(
                        {
                            dismiss()
                        }, 1000
                    )
                }
            }
        })
    }

    private fun showUserInfo(userInfo: UserInfo) {
        // An empty nickname, or one equal to the visitor string, is drawn as a visitor with the
        // raw id and no special-ID styling. Otherwise a numId differing from id marks a special
        // ID: it selects the ID frame and passes true to setRedName.
        if (TextUtils.isEmpty(userInfo.nickname) || userInfo.nickname == context.getString(R.string.visitor)) {
            findViewById<RedNameTextView>(R.id.tv_name).setRedName(context.getString(R.string.visitor), false);
            findViewById<RedNameTextView>(R.id.user_id).setRedId(userInfo.id, "");
            findViewById<HFrameLayout>(R.id.userIdView).isSelected = false;
        } else {
            findViewById<HFrameLayout>(R.id.userIdView).isSelected = userInfo.id != userInfo.numId;
            findViewById<RedNameTextView>(R.id.tv_name).setRedName(userInfo.nickname, userInfo.id != userInfo.numId)
            findViewById<RedNameTextView>(R.id.user_id).setRedId("ID:" + userInfo.numId, userInfo.liangTypeIcon)
        }
        //年龄，性别
        findViewById<HTextView>(R.id.tv_sex_age).setText(userInfo.age.toString())
        // Age is always set, but the gender icon is set only for sex 1 or 2; any other value
        // leaves the icon and enabled state as they already were.
        if (userInfo.sex == 1) {
            val drawable = ContextCompat.getDrawable(context, R.mipmap.icon_man)!!
            // Compound drawables set through setCompoundDrawablesRelative need bounds first, so
            // the intrinsic size is applied here.
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            findViewById<HTextView>(R.id.tv_sex_age).setCompoundDrawablesRelative(drawable, null, null, null)
            // isEnabled serves as a male/female state switch: true for 1, false for 2.
            findViewById<HTextView>(R.id.tv_sex_age).isEnabled = true
        } else if (userInfo.sex == 2) {
            val drawable = ContextCompat.getDrawable(context, R.mipmap.icon_female)!!
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            findViewById<HTextView>(R.id.tv_sex_age).setCompoundDrawablesRelative(drawable, null, null, null)
            findViewById<HTextView>(R.id.tv_sex_age).isEnabled = false
        }
        //个性签名
        findViewById<TextView>(R.id.tv_sign).setText(if (userInfo.personalSign == null || userInfo.personalSign.trim { it <= ' ' } == "") context.getString(R.string.default_sign) else userInfo.personalSign);
        showMedalTv();
        //关注
        showAttentionUI()
        findViewById<HImageView>(R.id.friendTv).setImageResource(if (userInfo.isBuddy == 1) R.mipmap.ic_user_chat else R.mipmap.ic_user_add_friend)

        // The noble card shows only when getNobleInfo returns a positive value and cardStatus is
        // 1. In that case iv_head gets a null frame, and the card images replace headBgView.
        val nobleInfo = Utils.getNobleInfo(userInfo.nobleType);
        if (nobleInfo > 0 && userInfo.nobleConfig.cardStatus == 1) {  //是否佩戴爵位,是否展示爵位卡片
            findViewById<HTextView>(R.id.headBgView).visibility = View.GONE;
            findViewById<NobleHeaderImageView>(R.id.iv_head).setNobleType(null, userInfo.singleHeadUrl);
            findViewById<ImageView>(R.id.iv_card).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_bottom).visibility = View.VISIBLE
            // Types 2 to 5 each set a title image and a background; any other type sets only the
            // default background and leaves iv_card's image unchanged.
            when (userInfo.nobleType) {
                2 -> {
                    findViewById<ImageView>(R.id.iv_card).setImageResource(R.mipmap.ic_user_card_by_title);
                    findViewById<ImageView>(R.id.iv_bottom).setImageResource(R.mipmap.ic_user_card_by_bg);
                }

                3 -> {
                    findViewById<ImageView>(R.id.iv_card).setImageResource(R.mipmap.ic_user_card_hj_title);
                    findViewById<ImageView>(R.id.iv_bottom).setImageResource(R.mipmap.ic_user_card_hj_bg);
                }

                4 -> {
                    findViewById<ImageView>(R.id.iv_card).setImageResource(R.mipmap.ic_user_card_bj_title);
                    findViewById<ImageView>(R.id.iv_bottom).setImageResource(R.mipmap.ic_user_card_bj_bg);
                }

                5 -> {
                    findViewById<ImageView>(R.id.iv_card).setImageResource(R.mipmap.ic_user_card_zs_title);
                    findViewById<ImageView>(R.id.iv_bottom).setImageResource(R.mipmap.ic_user_card_zs_bg);
                }

                else -> {
                    findViewById<ImageView>(R.id.iv_bottom).setImageResource(R.mipmap.ic_user_card_def_bg);
                }
            }
        } else {
            // Without the card, headBgView is hidden only while the frame is unexpired, compared
            // in milliseconds with the current time; an expiredTime equal to now still counts as
            // valid.
            if (userInfo.headimgInfo != null && userInfo.headimgInfo.expiredTime >= System.currentTimeMillis()) {
                findViewById<HTextView>(R.id.headBgView).visibility = View.GONE;
            }
            findViewById<NobleHeaderImageView>(R.id.iv_head).setNobleType(userInfo.headimgInfo, userInfo.singleHeadUrl);
            findViewById<ImageView>(R.id.iv_bottom).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_bottom).setImageResource(R.mipmap.ic_user_card_def_bg);
        }
    }

    /**
     * 展示勋章
     */
    private fun showMedalTv() {
        if (userInfo == null) {
            return
        }
        //勋章
        val sb = StringBuffer(" ")
        // wealthLevel and platformLevel are forced non-null with !!, so the profile must carry
        // both; the charm level is added only when it is above 0.
        val spans = SpanUtil.getListCommonSpannableList(context, userInfo?.userMedal, userInfo?.wealthLevel!!, 0, false, true, false)
        //魅力等级
        if ((userInfo?.charmLevel ?: 0) > 0) {
            val charmLevelSpan = SpanUtil.getCharmLevelSpan(context, userInfo?.charmLevel!!, true)
            spans.add(charmLevelSpan!!)
        }
        //平台等级
        val platformLevelLevelSpan = SpanUtil.getPlatformLevelLevelSpan(context, userInfo?.platformLevel!!, true)
        // List order sets display order: medals and wealth first, then charm, with platform level
        // last.
        spans.add(platformLevelLevelSpan!!)
        for (span in spans) {
            // One placeholder character per span. With 3 spans the text becomes "*** ", span i
            // covers index i, and the trailing space stays plain. Inserting at 0 instead of
            // appending makes no difference, because all the characters are the same.
            sb.insert(0, "*")
        }
        val spannable = SpannableString(sb)
        for (i in spans.indices) {
            spannable.setSpan(spans[i], i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        (findViewById<View>(R.id.medalTv) as TextView).text = spannable
    }

    /**
     * 添加好友
     */
    private fun addFriend(info: String) {
        // Success only shows the request-sent toast, and isBuddy and the friend icon stay
        // unchanged; onError does nothing here.
        ChatApi.getInstance().friendAdd(userId, info).`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<Any?>(HttpObserver.Builder()) {
                override fun onSuccess(o: Any?) {
                    ToastUtil.showMsg(context.getString(R.string.request_friend))
                }

                override fun onError(e: HttpErrorException) {}
            })
    }

    /**
     * Redraws the follow icon and selection from userInfo.isAttention; attention() calls this
     * again after each successful change. For the current user the followed look is shown.
     */
    private fun showAttentionUI() {
        if (userInfo == null) {
            return
        }
        //不是本人，添加关注
        if ((UserUtil.getUserId() != userInfo?.id)) {
            if (userInfo?.isAttention == 1) {
                findViewById<HImageView>(R.id.attentionTv).setImageResource(R.mipmap.ic_user_follow)
                findViewById<HImageView>(R.id.attentionTv).isSelected = false
            } else {
                findViewById<HImageView>(R.id.attentionTv).setImageResource(R.mipmap.ic_user_unfollow)
                findViewById<HImageView>(R.id.attentionTv).isSelected = true
            }
        } else {
            findViewById<HImageView>(R.id.attentionTv).setImageResource(R.mipmap.ic_user_follow)
            findViewById<HImageView>(R.id.attentionTv).isSelected = false
        }
    }

    /**
     * 关注
     */
    private fun attention() {
        if (userInfo == null) {
            return
        }
        // isAttention equal to 1 leads to unfollow, any other value to follow. The local flag
        // changes only after the server succeeds, and an AttentionBus is then posted for EventBus
        // subscribers.
        if (userInfo?.isAttention == 1) {
            UserApi.getInstance().cancelAttention(this.userId).`as`(RxUtil.bindLifecycle()).subscribe(object : HttpObserver<Any?>(HttpObserver.Builder().setShowDialog(false)) {
                override fun onSuccess(result: Any?) {
                    userInfo?.isAttention = 0
                    showAttentionUI()
                    EventBus.getDefault().post(AttentionBus(userId, false))
                    ToastUtil.showMsgCenterBgWhite(R.string.attention_cancel_suc)
                }

                override fun onError(e: HttpErrorException) {}
            })
        } else {
            // Following also sends the current roomId along with the target's ID.
            UserApi.getInstance().addAttention(this.userId, LiveRoomManager.getInstance().roomId)
                .`as`(RxUtil.bindLifecycle())
                .subscribe(object : HttpObserver<Any?>(HttpObserver.Builder().setShowDialog(false)) {
                    override fun onSuccess(result: Any?) {
                        userInfo?.isAttention = 1
                        showAttentionUI()
                        EventBus.getDefault().post(AttentionBus(userId, true))
                        ToastUtil.showMsgCenterBgWhite(R.string.attention_success)
                    }

                    override fun onError(e: HttpErrorException) {}
                })
        }
    }

}
