/*
 * Debug dialog that tests CDN switch notices over IM for one room. When its view is created it
 * joins the room's group chat and lists two test items. Picking one builds a CdnChangerNotice,
 * wraps it in a BaseChat group message and sends it first as the anchor event, then 10 seconds
 * later as the audience event with the same payload. The second item first fetches the push URL,
 * then the pull URL, and only sends once both have arrived.
 */
package com.live.voice_room.debug.business.anim

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.RadioGroup

import com.alibaba.fastjson.JSON
import com.privador.library.util.common.LogUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.ChatConstant
import com.live.voice_room.bussness.chat.data.bean.BaseChat
import com.live.voice_room.bussness.chat.listener.ImCallBack
import com.live.voice_room.bussness.chat.listener.ImGroupCallBack
import com.live.voice_room.bussness.chat.util.ImHelper
import com.live.voice_room.bussness.chat.util.MessageHelper
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.PullUrlResult
import com.live.voice_room.bussness.live.data.imresult.CdnChangerNotice
import com.live.voice_room.debug.business.DebugBusinessMainActivity
import com.live.voice_room.debug.business.TestBusinessBaseDialog

class ImTestDialog : TestBusinessBaseDialog() {

    /**
     * Room id used as the IM group id; it is also parsed with toLong() for notices, so a
     * non-numeric id throws when an item is picked.
     */
    private var currRoomId = ""

    companion object {
        /**
         * The room id is set before show() so that addGroup() in onViewCreated already sees it.
         */
        fun showDialog(context: Context, roomId: String) {
            val dialog = ImTestDialog()
            dialog.currRoomId = roomId
            dialog.show(context, TestBusinessBaseDialog::class.java.simpleName)
        }
    }

    /**
     * 加入群
     */
    private fun addGroup(){
        // Only a failed join closes the dialog; the test items do not wait for the join to
        // succeed.
        ImHelper.joinGroup(currRoomId, object : ImGroupCallBack {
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

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        addGroup()
        initDefaultRv()
        (this.view?.findViewById<RadioGroup>(R.id.radioGroup) as RadioGroup).visibility = View.GONE
    }

    override fun getItemList(): List<DebugBusinessMainActivity.TestItemBean> {
        return listOf(
            DebugBusinessMainActivity.TestItemBean(0, "CDN切换\n不使用CDN"),
            DebugBusinessMainActivity.TestItemBean(1, "CDN切换\n切换推拉流地址"),
        )
    }

    override fun onItemList(position: Int) {
        when (position) {
            0 -> {
                // Item 0 switches CDN off, so both stream URLs are left empty.
                val dataModel = CdnChangerNotice().also {
                    it.roomId = this.currRoomId.toLong()// 房间id
                    it.cdnType = 0// CDN类型。0:不使用;1:使用CDN
                    it.pushStreamUrl = ""// 推流地址。rtmp URL格式。如:rtmp://live.example/appName/rtmpStreamName
                    it.rtmpPullStreamUrl = ""// PC拉流地址。rtmp URL格式
                }
                sendTestScreenAnim(
                    ChatConstant.ChatEvent.CdnChangerAnchor,
                    JSON.toJSONString(dataModel)
                )
                // The same notice goes to the anchor at once and to the audience 10000 ms later.
                // This needs a Looper on the calling thread, or the !! throws.
                Handler(Looper.myLooper()!!).postDelayed({
                    sendTestScreenAnim(
                        ChatConstant.ChatEvent.CdnChangerAudience,
                        JSON.toJSONString(dataModel)
                    )
                }, 10000)
            }
            1 -> {
                // The callback runs only when both requests succeed. urls[0] is the push URL and
                // urls[1] the pull URL, matching the order getRoomStreamUrl adds them.
                getRoomStreamUrl(currRoomId){ urls ->
                    val dataModel = CdnChangerNotice().also {
                        it.roomId = this.currRoomId.toLong()// 房间id
                        it.cdnType = 1// CDN类型。0:不使用;1:使用CDN
                        it.pushStreamUrl = urls[0]// 推流地址。rtmp URL格式。如:rtmp://live.example/appName/rtmpStreamName
                        it.rtmpPullStreamUrl = urls[1]// PC拉流地址。rtmp URL格式
                    }
                    sendTestScreenAnim(ChatConstant.ChatEvent.CdnChangerAnchor, JSON.toJSONString(dataModel))
                    Handler(Looper.myLooper()!!).postDelayed({
                        sendTestScreenAnim(ChatConstant.ChatEvent.CdnChangerAudience, JSON.toJSONString(dataModel))
                    },10000)
                }
            }
            else -> ToastUtil.showMsg("暂不支持测试")
        }
    }

    /**
     * 得到房间推拉流地址
     */
    private fun getRoomStreamUrl(roomId: String, result: (List<String>) -> Unit) {
        // The pull request starts only inside the push success callback, so the list always holds
        // push then pull. If either request fails, the error is logged and shown, and result is
        // never called.
        val list = mutableListOf<String>()
        LiveApi.getInstance().roomPublishStreamUrl(roomId)?.subscribe(object : HttpObserver<String>() {
            override fun onSuccess(t: String?) {
                // A null body on success throws here instead of adding an entry.
                list.add(t!!)
                LiveApi.getInstance().roomPullStreamUrl(roomId)?.subscribe(object : HttpObserver<PullUrlResult>() {
                    override fun onSuccess(t: PullUrlResult?) {
                        list.add(t!!.rtmpPullStreamUrl)
                        result.invoke(list)
                    }

                    override fun onError(e: HttpErrorException?) {
                        LogUtil.iNotToFile("获取拉流地址失败（$e）")
                        ToastUtil.showMsg("获取拉流地址失败")
                    }
                })
            }

            override fun onError(e: HttpErrorException?) {
                LogUtil.iNotToFile("获取推流地址失败（$e）")
                ToastUtil.showMsg("获取推流地址失败")
            }
        })
    }

    private fun sendTestScreenAnim(
        typeInt: Int,
        dataJson: String
    ) {
        // userType 2 marks a group message, so userId carries the room id as the group id.
        val baseModel = BaseChat().also {
            it.userType = 2// 用户类型 1 个人  2 群
            it.userId = currRoomId// 群id
            it.type = typeInt// 消息类型
            it.notifyTitle = "切换CDN测试IM"// 标题
            // data holds the notice as a JSON string, so it ends up JSON-encoded a second time
            // inside the outer message.
            it.data = dataJson// 业务数据
        }

        MessageHelper.sendGroupTextMessage(
            JSON.toJSONString(baseModel), currRoomId,
            object : ImCallBack {
                override fun onSuccess(data: Any?) {
                    ToastUtil.showMsg("发送成功")
                }

                // A failed send is only logged, with no toast, unlike a successful one.
                override fun onError(errCode: Int, errMsg: String?) {
                    LogUtil.iNotToFile("发送失败（errCode=$errCode, errMsg=$errMsg）")
                }
            }
        )
    }
}
