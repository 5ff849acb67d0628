/*
 * Debug dialog that lists bubble decorations in a three-column grid and, when one is tapped, sends
 * a custom group chat message that carries that item's animation file as its bubble, with short,
 * medium or long text. showDialog sets roomId before showing. onViewCreated relabels the radio
 * buttons, joins the IM group, builds the adapter and starts loading. getHaveList always hands off
 * to getNotHaveList, and both append to listData. A tap reads the checked radio button to choose
 * the text length. roomId is used as the group joined, the send target and the message userId.
 */
package com.live.voice_room.debug.business.anim

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.util.common.RTLUtils
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.BuildConfig
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.data.bean.ChatMessage
import com.live.voice_room.bussness.chat.listener.ImCallBack
import com.live.voice_room.bussness.chat.listener.ImGroupCallBack
import com.live.voice_room.bussness.chat.util.ImHelper
import com.live.voice_room.bussness.chat.util.MessageHelper
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.user.personalized.data.PersonalizedApi
import com.live.voice_room.bussness.user.personalized.data.bean.PersonalizedBean
import com.live.voice_room.bussness.user.personalized.data.bean.PersonalizedPage
import com.live.voice_room.bussness.user.userInfo.data.bean.BubbleInfo
import com.live.voice_room.debug.business.TestBusinessBaseDialog
import com.live.voice_room.util.UserUtil
import kotlinx.android.synthetic.main.test_dialog_business_main.*
import unnamed.HttpUrlManager

import kotlin.text.Charsets

class BubbleTestDialog : TestBusinessBaseDialog() {

    companion object {

        /**
         * 展示
         */
        fun showDialog(context: Context, roomId: String) {
            // roomId is assigned inside apply before show, so it is already set when onViewCreated
            // calls addGroup; the fragment tag is the base class's simple name.
            BubbleTestDialog().apply {
                this.roomId = roomId
            }.show(context, TestBusinessBaseDialog::class.java.simpleName)
        }
    }

    /**
     * Stays empty until showDialog assigns it; the group join and every send use it as the group
     * id.
     */
    private var roomId = ""
    private lateinit var adapter: BaseQuickAdapter<PersonalizedBean, BaseViewHolder>
    /**
     * Collects owned items first and then the rest, and is handed to the adapter whole; nothing
     * clears it, so another load would append duplicates.
     */
    private var listData = mutableListOf<PersonalizedBean>()

    private fun addGroup() {
        // In release builds no group is joined and no toast is shown.
        if (!BuildConfig.DEBUG) {
            return
        }
        ImHelper.joinGroup(roomId, object : ImGroupCallBack {
            override fun onSuccess(data: Any?) {
                ToastUtil.showMsgCenter("加入群聊成功")
            }

            // Failing to join closes the dialog, since every test message targets this group.
            override fun onError(errCode: Int, errMsg: String?) {
                ToastUtil.showMsgCenter("加入群聊失败")
                dismiss()
            }

            // Left empty; success and error are already handled above.
            override fun onFinish(isSuccess: Boolean) {
            }
        })
    }

    override fun getImplLayoutId(): Int {
        return R.layout.test_dialog_business_main
    }

    /**
     * Relabels the first three radio buttons short, medium and long and hides the fourth, so the
     * checked index is 0 to 2 for the when in sendTestEnterAnim; it then joins the group, builds
     * the adapter and starts the two-step load.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view?.findViewById<RadioGroup>(R.id.radioGroup)!!.getChildAt(0) as RadioButton).text = "短"
        (view?.findViewById<RadioGroup>(R.id.radioGroup)!!.getChildAt(1) as RadioButton).text = "中"
        (view?.findViewById<RadioGroup>(R.id.radioGroup)!!.getChildAt(2) as RadioButton).text = "长"
        (view?.findViewById<RadioGroup>(R.id.radioGroup)!!.getChildAt(3) as RadioButton).visibility =
            View.GONE
        addGroup()
        adapter =
            object : BaseQuickAdapter<PersonalizedBean, BaseViewHolder>(R.layout.user_item_personalized_dress) {

                override fun convert(holder: BaseViewHolder, item: PersonalizedBean) {
                    holder.setText(R.id.nameTv, item.name)
                    val labelName = item.labelName
                    val tagTv = holder.getView<TextView>(R.id.tagTv)
                    // The tag is shown only for a non-empty labelName, otherwise it is removed
                    // from the layout.
                    if (labelName.isNotEmpty()) {
                        tagTv.visibility = View.VISIBLE
                        tagTv.text = item.labelName
                    } else {
                        tagTv.visibility = View.GONE
                    }
                    val selectLayout = holder.getView<View>(R.id.selectLayout)
                    // isSelect drives the layout's selected state, and the check image appears
                    // only when wearMark equals 1.
                    selectLayout.isSelected = item.isSelect
                    val selectImg = holder.getView<ImageView>(R.id.selectImg)
                    selectImg.visibility = if (item.wearMark == 1) View.VISIBLE else View.GONE
                    // Under right-to-left layout the tag background is replaced through RTLUtils.
                    if (RTLUtils.isRTL) {
                        RTLUtils.setBackground(context, tagTv, R.drawable.ic_personalized_tag_bg)
                    }

                    val img = holder.getView<ImageView>(com.chunfeng.live.cavs.R.id.img)
                    // For type 4 an empty iconFile shows the bubble default image; other types
                    // fall back to the default avatar. A non-empty iconFile is loaded with
                    // ic_default_square as placeholder in both cases.
                    if (item.type == 4) {
                        if (item.iconFile.isNotEmpty()) {
                            ImageUtil.loadImg(
                                context,
                                img,
                                item.iconFile,
                                R.mipmap.ic_default_square
                            )
                        } else {
                            img.setImageResource(R.mipmap.ic_bubble_default)
                        }
                    } else {
                        if (item.iconFile.isEmpty()) {
                            ImageUtil.loadImg(context, img, R.mipmap.ic_personalized_default_avater)
                        } else {
                            ImageUtil.loadImg(
                                context,
                                img,
                                item.iconFile,
                                R.mipmap.ic_default_square
                            )
                        }
                    }
                }
            }
        // Only taps on the rootView child send a message; position indexes the adapter's data,
        // which is listData after setList.
        adapter.addChildClickViewIds(com.chunfeng.live.cavs.R.id.rootView)
        adapter.setOnItemChildClickListener { adapter, _, position ->
            val itemData = adapter.data[position] as PersonalizedBean
            sendTestEnterAnim(itemData)
        }
        rv.layoutManager = GridLayoutManager(context, 3)
        rv.adapter = adapter
        getHaveList()
    }

    /**
     * Owned items are loaded first, then the second request appends the others. The adapter only
     * receives the list once the second request finishes, so owned items come first in the grid.
     */
    private fun getHaveList() {
        // Errors are not shown here: on failure the chain still goes on to getNotHaveList, so the
        // grid then holds only the other items.
        PersonalizedApi.getInstance().getHaveList(4)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<List<PersonalizedBean>>() {
                override fun onError(e: HttpErrorException) {
                    getNotHaveList()
                }

                override fun onSuccess(t: List<PersonalizedBean>) {
                    listData.addAll(t)

                    getNotHaveList()
                }
            })
    }

    private fun getNotHaveList() {
        // On success the page's result is appended after the owned items, and the combined list
        // goes to the adapter in one setList call.
        PersonalizedApi.getInstance().getNotHaveList(4, 1, 100)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<PersonalizedPage>() {
                // On failure the adapter is still given the owned items already gathered.
                override fun onError(e: HttpErrorException) {
                    ToastUtil.showMsg("获取列表失败")
                    adapter.setList(listData)
                }

                override fun onSuccess(t: PersonalizedPage) {
                    listData.addAll(t.result!!)
                    adapter.setList(listData)
                }
            })
    }

    private fun sendTestEnterAnim(item: PersonalizedBean) {
        // The message's userId is the room id, and the sender fields come from the current user's
        // info and UserUtil.
        val groupMessageBean = ChatMessage()
        groupMessageBean.userId = roomId
        groupMessageBean.userType = 2
        val userInfo = UserUtil.getUserInfo()
        groupMessageBean.sendUserId = userInfo.id
        groupMessageBean.nickname = userInfo.nickname
        groupMessageBean.platformLevel = userInfo.platformLevel
        groupMessageBean.wealthLevel = userInfo.wealthLevel
        groupMessageBean.charmLevel = userInfo.charmLevel
        groupMessageBean.sex = userInfo.sex
        groupMessageBean.headimgUrl = UserUtil.getHeadImg()
        groupMessageBean.numId = UserUtil.getNumId()
        // With nothing checked, checkedRadioButtonId is View.NO_ID, findViewById returns null and
        // indexOfChild gives -1, which falls to the long text.
        val random = radioGroup.indexOfChild(radioGroup.findViewById(radioGroup.checkedRadioButtonId))
        // For example index 1 sends ten repeated characters, while 0 sends one.
        groupMessageBean.mess = when (random) {
            0 -> {
                "短"
            }

            1 -> {
                "中中中中中中中中中中"
            }

            else -> {
                "长长长长长长长长长长长长长长长长长长长长长长长长长长长长长长长长长长长长长长长长长长长"
            }
        }
        groupMessageBean.redNameIcon = UserUtil.getRedNameIcon()

        LiveRoomManager.getInstance().roomInfo
        val bubbleInfoBean = BubbleInfo()
        // The bubble expires 1,000,000 ms, about 16.7 minutes, after the moment of sending.
        bubbleInfoBean.expiredTime = System.currentTimeMillis() + 1000000
        // The bubble image is the item's animationFile, not the iconFile shown in the grid.
        bubbleInfoBean.imgUrl = item.animationFile

        groupMessageBean.bubbleInfo = bubbleInfoBean
        // never send test messages against the production server
        if (HttpUrlManager.httpBaseUrl == "https://live.example/api/") {
            return
        }
        // Release builds stop here, after the message has been built but before it is sent.
        if (!BuildConfig.DEBUG) {
            return
        }

        // The message is serialized to JSON with fastjson, encoded as UTF-8 bytes and sent to
        // group roomId; the result toast includes errCode and errMsg on failure.
        MessageHelper.sendGroupCustomMessage(
            JSON.toJSONString(groupMessageBean).toByteArray(Charsets.UTF_8),
            roomId,
            object : ImCallBack {

                override fun onSuccess(data: Any?) {
                    ToastUtil.showMsg("发送成功")
                }

                override fun onError(errCode: Int, errMsg: String?) {
                    ToastUtil.showMsg("发送失败（errCode=$errCode, errMsg=$errMsg）")
                }
            }
        )
    }
}
