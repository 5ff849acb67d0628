/*
 * A debug dialog that joins the IM group of a given room and lets a tester push fake screen
 * notifications into it. showDialog stores the room id before the dialog is shown, and
 * onViewCreated joins the group and sets up the item list. A tap reaches onItemList, which fills
 * one notice bean with fixed test values and serializes it with fastjson. sendTestScreenAnim then
 * wraps that JSON in a BaseChat envelope and sends it as a group text message to the same room.
 * clickNum is the only state kept between taps, and it is used only by the prank menu branch.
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
import com.live.voice_room.bussness.live.data.bean.StarRankMultipleNotice
import com.live.voice_room.bussness.live.data.imresult.AttentionAnchorNotice
import com.live.voice_room.bussness.live.data.imresult.AudienceEnterNotice
import com.live.voice_room.bussness.live.data.imresult.GuardNotice
import com.live.voice_room.bussness.live.data.imresult.LevelUpNotice
import com.live.voice_room.bussness.live.data.imresult.LoveWinNotice
import com.live.voice_room.bussness.live.data.imresult.LuckyGoddessComeVo
import com.live.voice_room.bussness.live.data.imresult.PacketNotice
import com.live.voice_room.bussness.live.features.box.data.im.KoiMultipleNotice
import com.live.voice_room.bussness.live.features.box.data.im.KoiWinNotice
import com.live.voice_room.bussness.live.features.joke.data.bean.JokeItemBean
import com.live.voice_room.bussness.live.features.joke.data.bean.JokeRoomBean
import com.live.voice_room.debug.business.DebugBusinessMainActivity
import com.live.voice_room.debug.business.TestBusinessBaseDialog
import com.live.voice_room.util.UserUtil

class ScreenMessageDialog : TestBusinessBaseDialog() {
    // The prank menu is sent once without a user, then with the current user
    private var clickNum = 0
    /**
     * Only showDialog sets this. Every branch that calls toLong() on it needs a numeric room id,
     * because the empty default would throw NumberFormatException.
     */
    private var currRoomId = ""

    companion object {
        /**
         * The room id is assigned before show(), so it is already set when onViewCreated calls
         * addGroup. The fragment tag is the base class's simple name, not this class's.
         */
        fun showDialog(context: Context, roomId: String) {
            val dialog = ScreenMessageDialog()
            dialog.currRoomId = roomId
            dialog.show(context, TestBusinessBaseDialog::class.java.simpleName)
        }
    }

    /**
     * Joins the room's IM group so that later group messages to currRoomId can be sent. Success
     * only shows a toast, and onFinish does nothing.
     */
    private fun addGroup() {
        ImHelper.joinGroup(currRoomId, object : ImGroupCallBack {
            override fun onSuccess(data: Any?) {
                ToastUtil.showMsgCenter("加入群聊成功")
            }

            override fun onError(errCode: Int, errMsg: String?) {
                ToastUtil.showMsgCenter("加入群聊失败")
                // A failed join closes the dialog, so the tester cannot send to a group the client
                // is not in.
                dismiss()
            }

            override fun onFinish(isSuccess: Boolean) {
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The group join starts before the list exists, but its result arrives later through the
        // callback.
        addGroup()
        initDefaultRv()
        // The !! requires the inflated layout to contain radioGroup; otherwise this throws instead
        // of silently skipping.
        this.view?.findViewById<RadioGroup>(R.id.radioGroup)!!.visibility = View.GONE
    }

    /**
     * The first argument of each item is the code that onItemList switches on, so the display
     * order does not follow the numbers. Items 7, 5, 66, 6, 12, 13, 14, 16 and 17 have no branch
     * and end up in the else case.
     */
    override fun getItemList(): List<DebugBusinessMainActivity.TestItemBean> {
        return listOf(
            DebugBusinessMainActivity.TestItemBean(0, "最强锦鲤\n倍率升级"),
            DebugBusinessMainActivity.TestItemBean(1, "最强锦鲤\n中奖通知"),
            DebugBusinessMainActivity.TestItemBean(2, "爱的宣言\n中奖通知"),
            DebugBusinessMainActivity.TestItemBean(4, "关注主播"),
            DebugBusinessMainActivity.TestItemBean(8, "财富等级升级"),
            DebugBusinessMainActivity.TestItemBean(9, "开通守护团"),
            DebugBusinessMainActivity.TestItemBean(10, "赠送红包通知"),
            DebugBusinessMainActivity.TestItemBean(15, "周星限时加倍"),
            DebugBusinessMainActivity.TestItemBean(11, "用户进场消息"),
            DebugBusinessMainActivity.TestItemBean(3, "龙虎机\n白虎女神"),
            DebugBusinessMainActivity.TestItemBean(7, "*直播间送礼"),
            DebugBusinessMainActivity.TestItemBean(5, "*未关注主播"),
            DebugBusinessMainActivity.TestItemBean(66, "*公屏@"),
            DebugBusinessMainActivity.TestItemBean(6, "*公屏聊天"),
            DebugBusinessMainActivity.TestItemBean(12, "*拒绝PK邀请"),
            DebugBusinessMainActivity.TestItemBean(13, "*语音房麦位表情"),
            DebugBusinessMainActivity.TestItemBean(14, "*主播欢迎语"),
            DebugBusinessMainActivity.TestItemBean(16, "*千里传音（废弃）"),
            DebugBusinessMainActivity.TestItemBean(17, "*公屏私聊"),
            DebugBusinessMainActivity.TestItemBean(18, "*整蛊菜单"),
        )
    }

    /**
     * Each handled code builds one bean, turns it into a JSON string and passes it to
     * sendTestScreenAnim with the matching ChatEvent type. Cases are matched by value, so their
     * order here does not matter.
     */
    override fun onItemList(position: Int) {
        when (position) {
            0 -> {
                val koiMultipleNotice = KoiMultipleNotice()
                // Throws NumberFormatException if currRoomId is not numeric. The same applies to
                // branches 1, 2, 3 and 4.
                koiMultipleNotice.roomId = currRoomId.toLong()
                koiMultipleNotice.scene = 1
                koiMultipleNotice.multiplier = 5
                koiMultipleNotice.overDuration = 60
                val json = JSON.toJSONString(koiMultipleNotice)
                sendTestScreenAnim(ChatConstant.ChatEvent.koiMultiple, json)
            }

            1 -> {
                val koiWinNotice = KoiWinNotice()
                koiWinNotice.roomId = currRoomId.toLong()
                koiWinNotice.scene = 1
                koiWinNotice.multiplier = 5
                val userInfo = KoiWinNotice.UserInfo()
                userInfo.nickname = "测试锦鲤中奖用户昵称"
                koiWinNotice.userInfo = userInfo
                val winGift = KoiWinNotice.WinGift()
                winGift.giftName = "测试锦鲤中奖礼物名称"
                winGift.giftNum = 99999
                koiWinNotice.giftInfo = winGift
                val json = JSON.toJSONString(koiWinNotice)
                sendTestScreenAnim(ChatConstant.ChatEvent.koiWin, json)
            }

            4 -> {
                val attentionAnchorNotice = AttentionAnchorNotice()
                attentionAnchorNotice.roomId = currRoomId.toLong()
                val userInfo = AttentionAnchorNotice.UserInfo()
                userInfo.nickname = "测试关注主播粉丝昵称"
                userInfo.wealthLevel = 1
                userInfo.platformLevel = 1
                userInfo.charmLevel = 1
                attentionAnchorNotice.userInfo = userInfo
                val json = JSON.toJSONString(attentionAnchorNotice)
                sendTestScreenAnim(ChatConstant.ChatEvent.attentionAnchor, json)
            }

            2 -> {
                val loveWinNotice = LoveWinNotice()
                loveWinNotice.roomId = currRoomId.toLong()
                loveWinNotice.giftName = "测试宣言中奖礼物名称"
                loveWinNotice.showType = 1
                loveWinNotice.winNum = 999
                val userInfo = LoveWinNotice.UserInfo()
                userInfo.nickname = "测试宣言中奖用户昵称"
                loveWinNotice.userInfo = userInfo
                val json = JSON.toJSONString(loveWinNotice)
                sendTestScreenAnim(ChatConstant.ChatEvent.love, json)
            }

            3 -> {
                val luckyGoddessComeVo = LuckyGoddessComeVo()
                luckyGoddessComeVo.noticeType = 4
                luckyGoddessComeVo.bigPrize = 3
                luckyGoddessComeVo.liveRoomId = currRoomId.toLong()
                luckyGoddessComeVo.goddessId = 111
                luckyGoddessComeVo.bettingLength = 50000
                // The current user's id and head image are combined with fixed nicknames. The
                // timing fields are plain constants, for example 20000 and 30000.
                luckyGoddessComeVo.userId = UserUtil.getUserId()
                luckyGoddessComeVo.userIcon = UserUtil.headImg
                luckyGoddessComeVo.userName = "测试女神中奖用户昵称（测试发的，不用管）"
                luckyGoddessComeVo.liveUserId = 111
                luckyGoddessComeVo.liveUserName = "测试女神开播主播昵称（测试发的，不用管）"
                luckyGoddessComeVo.liveUserIcon = UserUtil.headImg
                luckyGoddessComeVo.firstTimeLength = 20000
                luckyGoddessComeVo.secondTimeLength = 30000
                val json = JSON.toJSONString(luckyGoddessComeVo)
                sendTestScreenAnim(ChatConstant.ChatEvent.goddessCome, json)
            }

            8 -> {
                val levelUpNotice = LevelUpNotice()
                // Sent to the group even though the bean carries the current user's id rather than
                // the room.
                levelUpNotice.userId = UserUtil.getUserId()
                levelUpNotice.type = 2
                levelUpNotice.wealthNum = 999
                levelUpNotice.broadcastType = 2
                levelUpNotice.levelName = "测试类型"
                levelUpNotice.nextLevelNum = 999
                val json = JSON.toJSONString(levelUpNotice)
                sendTestScreenAnim(ChatConstant.ChatEvent.levelUpGroup, json)
            }

            9 -> {
                val guardNotice = GuardNotice()
                // User id 0 is sent together with a filled userInfo. No room id is set on this
                // bean.
                guardNotice.userId = 0
                val userInfo = GuardNotice.UserInfo()
                userInfo.nickname = "测试开通守护团昵称"
                userInfo.wealthLevel = 1
                userInfo.charmLevel = 1
                userInfo.platformLevel = 1
                guardNotice.userInfo = userInfo
                val json = JSON.toJSONString(guardNotice)
                sendTestScreenAnim(ChatConstant.ChatEvent.guard, json)
            }

            10 -> {
                val packetNotice = PacketNotice()
                // The template holds two placeholders named after the giveUserInfo and
                // receiveUserInfo fields that are filled in below.
                packetNotice.copywriting = "{{giveUserInfo}}测试公屏收到红包-测试文案{{receiveUserInfo}}"
                val giveUserInfo = PacketNotice.UserInfoBean()
                giveUserInfo.nickname = "测试发送用户昵称"
                packetNotice.giveUserInfo = giveUserInfo
                val receiveUserInfo = PacketNotice.UserInfoBean()
                receiveUserInfo.nickname = "测试接受用户昵称"
                packetNotice.receiveUserInfo = receiveUserInfo
                val json = JSON.toJSONString(packetNotice)
                sendTestScreenAnim(ChatConstant.ChatEvent.packetReceived, json)
            }

            11 -> {
                val audienceEnterNotice = AudienceEnterNotice()
                // Enter notice built from the logged-in user's id, avatar and levels, but with a
                // fixed test nickname.
                audienceEnterNotice.userId = UserUtil.getUserId()
                audienceEnterNotice.headimgUrl = UserUtil.headImg
                audienceEnterNotice.nickname = "测试进入直播间用户昵称"
                audienceEnterNotice.wealthLevel = UserUtil.wealthLevel
                audienceEnterNotice.platformLevel = UserUtil.platformLevel
                val json = JSON.toJSONString(audienceEnterNotice)
                sendTestScreenAnim(ChatConstant.ChatEvent.audienceEnter, json)
            }

            15 -> {
                val starRankMultipleNotice = StarRankMultipleNotice()
                // The multiplier is passed as a string.
                starRankMultipleNotice.doubly = "1.2"
                // 1200 * 1000 is evaluated as an Int, giving 1,200,000, well within range, and
                // only then widened to Long.
                starRankMultipleNotice.lastTime = (1200 * 1000).toLong()
                starRankMultipleNotice.nickname = "测试限时加倍昵称"
                val json = JSON.toJSONString(starRankMultipleNotice)
                sendTestScreenAnim(ChatConstant.ChatEvent.starRankDoubleNotify, json)
            }

            18 -> {
                val jokeRoomBean = JokeRoomBean()
                // clickNum is never reset on this dialog instance. Only the first prank tap sends
                // userId 0 and leaves the avatar and name unset; the second and every later tap
                // take the else branch.
                if (clickNum == 0) {
                    jokeRoomBean.userId = 0
                    clickNum++
                } else {
                    jokeRoomBean.userId = UserUtil.getUserId()
                    jokeRoomBean.headimgUrl = UserUtil.headImg
                    jokeRoomBean.nickname = UserUtil.nickname
                }
                val prankList = arrayListOf<JokeItemBean>()
                // The do-while checks after each pass, so i runs through 0, 1, 2, 3 and 4. That
                // gives five identical prank items, and at least one item is added in any case.
                var i = 0
                do {
                    val jokeItemBean = JokeItemBean()
                    jokeItemBean.giftQuantity = 10
                    jokeItemBean.giftName = "深蹲十次"
                    jokeItemBean.themeContent = "深蹲十次"
                    jokeItemBean.iconUrl = UserUtil.headImg
                    prankList.add(jokeItemBean)
                    i++
                } while (i <= 4)

                jokeRoomBean.prankList = prankList
                val json = JSON.toJSONString(jokeRoomBean)
                // The prank list shares the avatar URL of the logged-in user as every item's icon.
                sendTestScreenAnim(ChatConstant.ChatEvent.JOKE_MENU, json)
            }

            else -> {
                // Every code without a branch shows this toast and sends nothing.
                ToastUtil.showMsg("暂不支持测试")
            }
        }
    }

    /**
     * Wraps an already serialized notice in a BaseChat envelope. The whole envelope is serialized
     * again, so dataJson travels as an escaped string inside the outer JSON. The room id goes in
     * both as the envelope's userId and as the target group.
     */
    private fun sendTestScreenAnim(typeInt: Int, dataJson: String) {
        val sendChatMsg = BaseChat()
        // The fixed user type 2 and the room id as userId mark the sender of the envelope. The
        // receiving side reads type to choose how to show data.
        sendChatMsg.userType = 2
        sendChatMsg.userId = currRoomId
        sendChatMsg.type = typeInt
        sendChatMsg.notifyTitle = "公屏测试IM"
        sendChatMsg.data = dataJson
        MessageHelper.sendGroupTextMessage(
            JSON.toJSONString(sendChatMsg),
            currRoomId,
            object : ImCallBack {
                // Only success is shown to the tester. A failure is just logged, with no toast and
                // no retry.
                override fun onSuccess(data: Any?) {
                    ToastUtil.showMsg("发送成功")
                }

                override fun onError(errCode: Int, errMsg: String?) {
                    // The error code and message are logged through LogUtil.iNotToFile, and the
                    // dialog stays open.
                    LogUtil.iNotToFile("发送失败（errCode=$errCode, errMsg=$errMsg）")
                }
            })
    }
}
