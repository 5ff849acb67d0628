/*
 * Builds sample notice payloads for the screen-wide floating animations and sends them as group
 * text messages into one live room's chat group, as a debug tool. showDialog stores the room id
 * before the dialog is shown, and onViewCreated then joins that room's group and hides the radio
 * group. Each tap reaches onItemList, which picks one builder by position. The builder fills a
 * notice bean and serializes it with fastjson, then hands it to sendTestScreenAnim. That method
 * wraps it in a BaseChat under the chosen event type and sends it to the group named by roomId.
 */
package com.live.voice_room.debug.business.anim

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup

import com.alibaba.fastjson.JSON
import com.privador.library.util.common.LogUtil
import com.privador.library.util.common.ToastUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.ChatConstant
import com.live.voice_room.bussness.chat.data.bean.BaseChat
import com.live.voice_room.bussness.chat.listener.ImCallBack
import com.live.voice_room.bussness.chat.listener.ImGroupCallBack
import com.live.voice_room.bussness.chat.util.ImHelper
import com.live.voice_room.bussness.chat.util.MessageHelper
import com.live.voice_room.bussness.live.data.imresult.GiftNotice
import com.live.voice_room.bussness.live.data.imresult.GrandNotice
import com.live.voice_room.bussness.live.data.imresult.LevelUpNotice
import com.live.voice_room.bussness.live.data.imresult.LoveWinNotice
import com.live.voice_room.bussness.live.data.imresult.LuckyGoddessComeVo
import com.live.voice_room.bussness.live.data.imresult.NobleConfig
import com.live.voice_room.bussness.live.data.imresult.OpenNobleNotice
import com.live.voice_room.bussness.live.data.imresult.SparkleStarNotice
import com.live.voice_room.bussness.live.features.box.data.im.KoiWinNotice
import com.live.voice_room.debug.business.DebugBusinessMainActivity
import com.live.voice_room.debug.business.TestBusinessBaseDialog
import com.live.voice_room.util.UserUtil

/**
 * Debug dialog whose list entries each send one kind of floating-screen notice to the current
 * room.
 */
class ScreenAnimDialog : TestBusinessBaseDialog() {

    companion object {

        /**
         * roomId is assigned before show so that it is already set when onViewCreated joins the
         * group. The fragment tag is the base dialog's simple class name, not this subclass's.
         */
        fun showDialog(context: Context, roomId: String) {
            val dialog = ScreenAnimDialog()
            dialog.roomId = roomId
            dialog.show(context, TestBusinessBaseDialog::class.java.simpleName)
        }

    }

    /**
     * Used as the IM group id for joining and sending. Several builders also parse it with toLong,
     * so it must hold a numeric string or those taps throw NumberFormatException.
     */
    private var roomId = ""

    /**
     * 加入直播房群聊，失败时关闭弹窗
     */
    private fun addGroup() {
        // Every later send goes to the same roomId group. onFinish is left empty, so only the
        // success and error branches have an effect.
        ImHelper.joinGroup(roomId, object : ImGroupCallBack {
            override fun onSuccess(data: Any?) {
                ToastUtil.showMsgCenter("加入群聊成功")
            }

            override fun onError(errCode: Int, errMsg: String?) {
                ToastUtil.showMsgCenter("加入群聊失败")
                dismiss()
            }

            override fun onFinish(isSuccess: Boolean) {
            }
        })
    }

    /**
     * super runs first so the base dialog's view setup is done before this one uses this.view for
     * the radio group lookup.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        addGroup()
        initDefaultRv()
        (this.view?.findViewById<View>(R.id.radioGroup) as RadioGroup).visibility = View.GONE
    }


    /**
     * 飘屏动画测试项
     */
    override fun getItemList(): List<DebugBusinessMainActivity.TestItemBean> {

        // The numbers 0 to 8 given here mirror the branches of onItemList. Adding or reordering an
        // entry means updating that when block as well.
        return arrayListOf<DebugBusinessMainActivity.TestItemBean>().apply {
            // "送大礼物全站通知"
            add(DebugBusinessMainActivity.TestItemBean(0, "大礼物"))
            // "锦鲤中奖（大金龙）"
            add(DebugBusinessMainActivity.TestItemBean(1, "锦鲤中奖\n大金龙"))
            // 宣言中奖
            add(DebugBusinessMainActivity.TestItemBean(2, "宣言中奖"))

            // "贵族开通 - 续费 - 钻石"
            add(DebugBusinessMainActivity.TestItemBean(3, "贵族开通续费\n开通钻石"))
            // "财富等级升级"
            add(DebugBusinessMainActivity.TestItemBean(4, "财富等级升级"))
            // "魅力等级升级"
            add(DebugBusinessMainActivity.TestItemBean(5, "魅力等级升级"))

            // "福地降临"
            add(DebugBusinessMainActivity.TestItemBean(6, "福地降临"))
            // "年度盛典"
            add(DebugBusinessMainActivity.TestItemBean(7, "年度盛典"))
            // "周星榜横幅"
            add(DebugBusinessMainActivity.TestItemBean(8, "周星榜横幅"))
        }
    }




    override fun onItemList(position: Int) {
        // Any position without a branch does nothing and sends no message.
        when (position) {
            0 -> {
                sendScreenSuperGiftAndVeryExquisiteTest1()
            }
            1 -> {
                sendScreenDragon()
            }
            2 -> {
                sendScreenAdvertise()
            }
            3 -> {
                sendScreenOpenNoble()
            }
            4 -> {
                sendWealthUpgrade()
            }
            5 -> {
                sendCharmUpgrade()
            }
            6 -> {
                sendScreenFuDiLinLing()
            }
            7 -> {
                sendScreenYearFeast()
            }
            8 -> {
                sendScreenWeeklyStar()
            }
        }
    }

    /**
     * 发送大礼物全站通知
     */
    private fun sendScreenSuperGiftAndVeryExquisiteTest1() {
        // Only the fields set here go into the payload. The receiving room id comes from
        // roomId.toLong(), so a non-numeric room id fails here before anything is sent.
        val mGiftNotice = GiftNotice()
        mGiftNotice.wholeWheatMark = 0
        mGiftNotice.receiveNickname = "HH"
        mGiftNotice.giveNickname = "hh"
        mGiftNotice.baseNum = 1
        mGiftNotice.batterTotalQuantity = 1
        mGiftNotice.diamondNumTotal = 50000
        mGiftNotice.receiveRoomId = roomId.toLong()
        mGiftNotice.iconUrl = "https://img.example/Pimg/gift/icon/104"
        val toJSONString = JSON.toJSONString(mGiftNotice)
        sendTestScreenAnim(ChatConstant.ChatEvent.global_broadcast, toJSONString)
    }

    private fun sendScreenDragon() {
        // The WinGift and UserInfo objects are attached to the KoiWinNotice before serialization,
        // so they are emitted as nested objects inside one JSON string.
        val winGift = KoiWinNotice.WinGift()
        winGift.giftId = 236
        winGift.giftName = "大金龙"
        winGift.giftNum = 1
        val userInfo = KoiWinNotice.UserInfo()
        userInfo.nickname = "HH"
        val mWinNotice = KoiWinNotice()
        mWinNotice.bigGift = 1
        mWinNotice.giftInfo = winGift
        mWinNotice.scene = 1
        mWinNotice.userInfo = userInfo
        val toJSONString = JSON.toJSONString(mWinNotice)
        sendTestScreenAnim(ChatConstant.ChatEvent.koiWin, toJSONString)
    }

    private fun sendScreenAdvertise() {
        // The nested UserInfo carries only a nickname. The gift name, showType and winNum are
        // fixed sample values.
        val mWinNotice = LoveWinNotice()
        mWinNotice.giftName = "测试宣言礼物"
        mWinNotice.showType = 2
        mWinNotice.winNum = 666
        val userInfo = LoveWinNotice.UserInfo()
        userInfo.nickname = "HH"
        mWinNotice.userInfo = userInfo
        val toJSONString = JSON.toJSONString(mWinNotice)
        sendTestScreenAnim(ChatConstant.ChatEvent.love, toJSONString)
    }

    /**
     * 开通贵族飘屏
     */
    private fun sendScreenOpenNoble() {
        // The NobleConfig and UserInfoBean are nested into OpenNobleNotice. The avatar is the
        // logged-in user's head image from UserUtil, while the nickname is a fixed sample.
        val mNobleConfig = NobleConfig()
        mNobleConfig.promotionNoticeStatus = 1
        mNobleConfig.promotionNoticeIcon = "https://assets.example/himg/deco/notify/qt-protion.png"
        val mUserInfo = OpenNobleNotice.UserInfoBean()
        mUserInfo.nickname = "HH"
        mUserInfo.headimgUrl = UserUtil.getHeadImg()
        val mNotice = OpenNobleNotice()
        mNotice.nobleConfig = mNobleConfig
        mNotice.nobleOpenType = 1L
        mNotice.nobleType = 5
        mNotice.userInfo = mUserInfo
        val data = JSON.toJSONString(mNotice)
        sendTestScreenAnim(ChatConstant.ChatEvent.openNoble, data)
    }

    /**
     * 财富等级升级飘屏
     */
    private fun sendWealthUpgrade() {
        // This differs from sendCharmUpgrade only in type (2 here, 1 there) and in the floatingUrl
        // value left after the last assignment. Both send on the same levelUpGroup event.
        val mNotice = LevelUpNotice()
        mNotice.type = 2
        mNotice.broadcastType = 3
        mNotice.nickname = "HH"
        mNotice.levelName = "天霸"
        mNotice.floatingUrl = "https://assets.example/himg/deco/notify/hd-notify.png"
        mNotice.floatingUrl = "https://devweb.example/testfile/test_wealth_update.mp4.zip"
        val data = JSON.toJSONString(mNotice)

        sendTestScreenAnim(ChatConstant.ChatEvent.levelUpGroup, data)
    }

    /**
     * 魅力等级升级飘屏
     */
    private fun sendCharmUpgrade() {
        val mNotice = LevelUpNotice()
        mNotice.type = 1
        mNotice.broadcastType = 3
        mNotice.nickname = "HH"
        mNotice.levelName = "天霸"
        mNotice.floatingUrl = "https://assets.example/himg/deco/notify/hd-notify.png"
        val data = JSON.toJSONString(mNotice)

        sendTestScreenAnim(ChatConstant.ChatEvent.levelUpGroup, data)
    }



    /**
     * 福地降临
     */
    private fun sendScreenFuDiLinLing() {
        // liveRoomId is parsed from roomId, so this entry needs a numeric room id just like the
        // big-gift entry.
        val mGiftNotice = LuckyGoddessComeVo()
        mGiftNotice.noticeType = 3
        mGiftNotice.bigPrize = 3
        mGiftNotice.liveRoomId = roomId.toLong()
        mGiftNotice.userName = "HH"
        mGiftNotice.liveUserName = "主播HH"
        val toJSONString = JSON.toJSONString(mGiftNotice)
        sendTestScreenAnim(ChatConstant.ChatEvent.goddessCome, toJSONString)
    }

    private fun sendScreenYearFeast() {
        // The user id and nickname come from the logged-in user through UserUtil rather than from
        // fixed sample names.
        val mNotice = GrandNotice()
        mNotice.levelMark = 0
        mNotice.userId = UserUtil.getUserId()
        mNotice.nickName = UserUtil.getNickname()
        val data = JSON.toJSONString(mNotice)

        sendTestScreenAnim(ChatConstant.ChatEvent.grandNotify, data)
    }

    /**
     * The counter lives for as long as this dialog instance and drives the alternation in
     * sendScreenWeeklyStar.
     */
    private var clickNum = 0
    /**
     * 周星榜横幅，每次点击切换 levelMark
     */
    private fun sendScreenWeeklyStar() {
        val mNotice = SparkleStarNotice()
        // The first tap has clickNum 0, so levelMark is 0. After the increment the second tap
        // gives 1, and the third gives 0 again.
        mNotice.levelMark = (clickNum % 2)
        mNotice.userId = UserUtil.getUserId()
        mNotice.nickName = UserUtil.getNickname()
        mNotice.headimgUrl = UserUtil.getHeadImg()
        // The icon follows levelMark, so the two levels alternate their banner image on
        // consecutive taps.
        mNotice.iconFile = if (mNotice.levelMark == 1) {
            "https://img.example/Pimg/appimg/1657676265735.png"
        } else {
            "https://img.example/Pimg/appimg/1657676256550.png"
        }
        val data = JSON.toJSONString(mNotice)

        // The event type is passed as a bare literal rather than a ChatConstant value, and
        // sendTestScreenAnim copies it to BaseChat.type unchanged.
        sendTestScreenAnim(999, data)
        // The increment comes after sending, so the first banner uses levelMark 0.
        clickNum ++
    }


    /**
     * 发送飘屏动画
     *
     * @param typeInt 类型
     * @param dataJson 数据 JSON
     */
    private fun sendTestScreenAnim(typeInt: Int, dataJson: String) {
        // The notice JSON is stored as a string in BaseChat.data, and the whole BaseChat is then
        // serialized again. The payload therefore reaches the group as JSON nested inside a JSON
        // string.
        val mBaseChat = BaseChat()
        mBaseChat.userType = 2
        mBaseChat.userId = roomId // 直播房ID
        mBaseChat.type = typeInt
        mBaseChat.notifyTitle = "飘屏动画效果"
        mBaseChat.data = dataJson
        val messageJsonStr = JSON.toJSONString(mBaseChat)

        // A success shows a toast, while a failure is only logged with its code and message. This
        // means a failed send gives no visible feedback in the dialog.
        MessageHelper.sendGroupTextMessage(messageJsonStr, roomId, object : ImCallBack {
            override fun onSuccess(data: Any?) {
                ToastUtil.showMsg("发送成功")
            }

            override fun onError(errCode: Int, errMsg: String?) {
                LogUtil.iNotToFile("发送失败（errCode=${errCode}, errMsg=${errMsg}）")
            }
        })
    }

}
