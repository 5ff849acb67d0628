/*
 * Lets a user pick a personalization item and broadcast an audience-enter notice for it into a
 * chat group, to test the enter animation. On view creation it joins the IM group named by roomId,
 * builds a three-column grid adapter and loads its data through two chained requests. The first
 * request's items go into listData, then the second's are appended, and only then is the adapter
 * filled. Tapping an item reads the radio group to choose the notice variant, serializes the
 * notice inside a BaseChat and sends it as a group text message to the same roomId.
 */
package com.live.voice_room.debug.business.anim

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.util.common.LogUtil
import com.privador.library.util.common.RTLUtils
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.data.bean.BaseChat
import com.live.voice_room.bussness.chat.listener.ImCallBack
import com.live.voice_room.bussness.chat.listener.ImGroupCallBack
import com.live.voice_room.bussness.chat.util.ImHelper
import com.live.voice_room.bussness.chat.util.MessageHelper
import com.live.voice_room.bussness.live.data.imresult.AudienceEnterNotice
import com.live.voice_room.bussness.live.data.imresult.NobleConfig
import com.live.voice_room.bussness.user.personalized.data.PersonalizedApi
import com.live.voice_room.bussness.user.personalized.data.bean.PersonalizedBean
import com.live.voice_room.bussness.user.personalized.data.bean.PersonalizedPage
import com.live.voice_room.debug.business.TestBusinessBaseDialog
import com.live.voice_room.util.UserUtil

/**
 * 测试进场动画效果
 */
class EnterAnimDialog : TestBusinessBaseDialog() {

    /**
     * Set only by showDialog before the dialog is shown; used both as the IM group id and as
     * BaseChat.userId, so it must be in place before onViewCreated runs.
     */
    private var roomId: String = ""
    /**
     * Shared by the two loading callbacks: getHaveList appends first, getNotHaveList appends after
     * it, and the adapter receives the combined list in a single setList call.
     */
    private val listData = mutableListOf<PersonalizedBean>()
    /**
     * Assigned in onViewCreated before getHaveList starts, so the network callbacks that call
     * setList find it initialized.
     */
    private lateinit var adapter: BaseQuickAdapter<PersonalizedBean, BaseViewHolder>

    /**
     * 加入群聊
     */
    private fun addGroup() {
        // The join is not awaited: the list loads and items can be tapped while it is pending. A
        // failed join closes the dialog, and success only shows a toast.
        ImHelper.joinGroup(roomId, object : ImGroupCallBack {
            override fun onSuccess(data: Any?) {
                ToastUtil.showMsgCenter("加入群聊成功")
            }

            override fun onError(errCode: Int, errMsg: String?) {
                ToastUtil.showMsgCenter("加入群聊失败")
                dismiss()
            }

            override fun onFinish(isSuccess: Boolean) {}

        })
    }

    override fun getImplLayoutId(): Int {
        return R.layout.test_dialog_business_main
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        addGroup()
        // Each cell shows the item name. The tag is visible only when labelName is non-empty, and
        // the check image only when wearMark equals 1.
        adapter = object : BaseQuickAdapter<PersonalizedBean, BaseViewHolder>(
            R.layout.user_item_personalized_dress
        ) {
            override fun convert(holder: BaseViewHolder, item: PersonalizedBean) {
                holder.setText(R.id.nameTv, item.name)
                val labelName = item.labelName
                val tagTv = holder.getView<TextView>(R.id.tagTv)
                if (labelName.isNotEmpty()) {
                    tagTv.visibility = View.VISIBLE
                    tagTv.text = item.labelName
                } else {
                    tagTv.visibility = View.GONE
                }

                holder.getView<View>(R.id.selectLayout).isSelected = item.isSelect
                holder.getView<ImageView>(R.id.selectImg).visibility =
                    if (item.wearMark == 1) View.VISIBLE else View.GONE
                if (RTLUtils.isRTL()) {
                    RTLUtils.setBackground(context, tagTv, R.drawable.ic_personalized_tag_bg)
                }

                val img = holder.getView<ImageView>(com.chunfeng.live.cavs.R.id.img)
                // Type 4 items fall back to the bubble default image when iconFile is empty. All
                // other types fall back to the personalized avatar default instead.
                if (item.type == 4) {
                    //聊天气泡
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
        // Clicks are registered on the rootView child, and the listener resolves the item by
        // position in the adapter's current data before sending.
        adapter.addChildClickViewIds(com.chunfeng.live.cavs.R.id.rootView)
        adapter.setOnItemChildClickListener { itemAdapter, _, position ->
            val itemData = itemAdapter.data[position] as PersonalizedBean
            sendTestEnterAnim(itemData)
        }
        requireView().findViewById<RecyclerView>(R.id.rv).layoutManager = GridLayoutManager(context, 3)
        requireView().findViewById<RecyclerView>(R.id.rv).adapter = adapter
        getHaveList()
    }

    private fun getHaveList() {
        // Both outcomes continue to getNotHaveList, so a failure here still shows the second
        // request's items.
        PersonalizedApi.getInstance().getHaveList(2)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<List<PersonalizedBean>>() {
                override fun onSuccess(t: List<PersonalizedBean>) {
                    listData.addAll(t)
                    getNotHaveList()
                }

                override fun onError(e: HttpErrorException) {
                    getNotHaveList()
                }

            })
    }

    private fun getNotHaveList() {
        // On error the adapter still receives whatever getHaveList collected, which may be an
        // empty list.
        PersonalizedApi.getInstance().getNotHaveList(2, 1, 100)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<PersonalizedPage>() {
                override fun onSuccess(t: PersonalizedPage) {
                    listData.addAll(t.result!!)
                    adapter.setList(listData)
                }

                override fun onError(e: HttpErrorException) {
                    adapter.setList(listData)
                }

            })
    }

    /**
     * 发送测试进场动画消息
     */
    private fun sendTestEnterAnim(item: PersonalizedBean) {
        // The result is the position of the checked button among the group's children. With no
        // button checked, the id is -1, the lookup yields null and indexOfChild returns -1, so no
        // branch of the when below matches.
        val boxIndex = requireView().findViewById<RadioGroup>(R.id.radioGroup).indexOfChild(
            requireView().findViewById<RadioGroup>(R.id.radioGroup).findViewById(
                requireView().findViewById<RadioGroup>(R.id.radioGroup).checkedRadioButtonId
            )
        )
        // Carries the current user's nickname, head image and wealth level together with the
        // tapped item's animationFile.
        val enterNotice = AudienceEnterNotice(
            UserUtil.getNickname(),
            UserUtil.getHeadImg(),
            item.animationFile,
            UserUtil.getUserInfo().wealthLevel,
            0,
            null
        )
        // Maps the radio position to nobleType: 0 gives 0, 1 gives 1, 2 gives 4 and 3 gives 5.
        // Positions 2 and 3 each create a fresh NobleConfig before setting approachStatus to 1 and
        // pointing approachAnimation at a fixed file.
        when (boxIndex) {
            //普通
            0 -> {
                enterNotice.nobleType = 0
            }
            //贵族
            1 -> {
                enterNotice.nobleType = 1
            }
            //资源类型-房间内靠近动效-MP4
            2 -> {
                enterNotice.nobleType = 4
                enterNotice.nobleConfig = NobleConfig()
                enterNotice.nobleConfig.approachStatus = 1
                enterNotice.nobleConfig.approachAnimation =
                    "https://devweb.test.example/testfile/test_noble_enter.mp4.zip"
            }
            //资源类型-房间内静态图
            3 -> {
                enterNotice.nobleType = 5
                enterNotice.nobleConfig = NobleConfig()
                enterNotice.nobleConfig.approachStatus = 1
                enterNotice.nobleConfig.approachAnimation =
                    "https://assets.example/himg/deco/enter/zs-gzhf.png"
            }
        }
        // Example: an item whose name contains "贵族" gets carAnimScaleRate 1, while a name
        // containing none of the three substrings gets 0.
        if (item.name.contains("贵族") || item.name.contains("苍穹圣狮") || item.name.contains("النبلاء")) {
            enterNotice.carAnimScaleRate = 1
        } else {
            enterNotice.carAnimScaleRate = 0
        }
        // The notice is serialized first and stored as a string in BaseChat.data, and then the
        // whole BaseChat is serialized again. The sent text is therefore JSON holding a JSON
        // string, tagged with type 511 and userType 2.
        val baseChat = BaseChat()
        baseChat.userType = 2
        baseChat.userId = roomId
        baseChat.type = 511
        baseChat.notifyTitle = "测试进场动画效果"
        baseChat.data = JSON.toJSONString(enterNotice)
        val jsonMsg = JSON.toJSONString(baseChat)
        // Success is shown as a toast; failure is only logged with its code and message, so the
        // user sees nothing.
        MessageHelper.sendGroupTextMessage(jsonMsg, roomId, object : ImCallBack {
            override fun onSuccess(data: Any?) {
                ToastUtil.showMsg("发送成功")
            }

            override fun onError(errCode: Int, errMsg: String?) {
                LogUtil.iNotToFile("发送失败（errCode=${errCode}, errMsg=${errMsg}）")
            }

        })
    }

    companion object {

        /**
         * Creates the dialog, sets roomId and then shows it, using the base dialog's simple class
         * name as the tag.
         */
        fun showDialog(context: Context, roomId: String) {
            val dialog = EnterAnimDialog()
            dialog.roomId = roomId
            dialog.show(context, TestBusinessBaseDialog::class.java.simpleName)
        }

    }

}
