/*
 * Lists debug test entries in a three-column grid and opens a test dialog for the room ID held in
 * roomEt. At start it fetches the live room list. Rooms with status 1 fill a spinner, and picking
 * one overwrites roomEt, so that field is what getRoomId reads on each click. Entry 7 opens no
 * dialog and instead requests the room's pull stream URL.
 */
package com.live.voice_room.debug.business

import android.view.View
import android.widget.ArrayAdapter
import android.widget.AdapterView

import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.CommonUtil
import com.privador.library.util.common.NotClickDoubleUtil
import com.privador.library.util.common.RTLUtils
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.BuildConfig
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.LiveRoomList
import com.live.voice_room.bussness.live.data.bean.PullUrlResult
import com.live.voice_room.debug.business.anim.BubbleTestDialog
import com.live.voice_room.debug.business.anim.EnterAnimDialog
import com.live.voice_room.debug.business.anim.ImTestDialog
import com.live.voice_room.debug.business.anim.ScreenAnimDialog
import com.live.voice_room.debug.business.anim.ScreenMessageDialog
import com.live.voice_room.debug.business.asset.AssetLevelDialog

import kotlinx.android.synthetic.main.test_activity_business_main.*

class DebugBusinessMainActivity : HActivity<HMvpPresenter<*>>() {
    // A grid entry: id picks the action in the click handler, and name is the cell text, with a
    // line break between the category and the title.
    data class TestItemBean(var id: Int, var name: String)

    override fun setLayoutId(): Int {
        return R.layout.test_activity_business_main
    }

    override fun initView() {
        if (!BuildConfig.DEBUG) {
            finish()
        }
        getRoomInfo()
        // The default room ID depends on layout direction. getRoomInfo later replaces it if the
        // list it fetches has any room with status 1.
        roomEt.setText(if (RTLUtils.isRTL()) "223450015" else "223456824")
        val adapter = object : BaseQuickAdapter<TestItemBean, BaseViewHolder>(
            R.layout.test_activity_business_main_item
        ) {
            override fun convert(holder: BaseViewHolder, item: TestItemBean) {
                holder.setText(R.id.itemTv, item.name)
            }
        }
        adapter.setList(getItemList())
        adapter.addChildClickViewIds(R.id.itemTv)
        adapter.setOnItemChildClickListener { baseAdapter, clickedView, position ->
            if (!BuildConfig.DEBUG) {
                return@setOnItemChildClickListener
            }
            // This check covers every entry, including id 5, even though AssetLevelDialog is
            // opened without the room ID.
            if (getRoomId().isEmpty()) {
                ToastUtil.showMsg("房间ID不能为空")
                return@setOnItemChildClickListener
            }
            val item = baseAdapter.data[position] as TestItemBean
            // The switch uses the bean's id, not the grid position, because getItemList orders the
            // ids 1, 4, 2, 3, 5, 6, 7. For example, the second cell (position 1) has id 4 and
            // opens BubbleTestDialog.
            when (item.id) {
                1 -> { //消息
                    ScreenMessageDialog.showDialog(this, getRoomId())
                }

                2 -> { //进场动画
                    EnterAnimDialog.showDialog(this, getRoomId())
                }

                3 -> { //漂屏动画
                    ScreenAnimDialog.showDialog(this, getRoomId())
                }

                4 -> { //公屏聊天气泡
                    BubbleTestDialog.showDialog(this, getRoomId())
                }

                5 -> { //等级
                    AssetLevelDialog.showDialog(this)
                }

                6 -> { //消息
                    ImTestDialog.showDialog(this, getRoomId())
                }

                7 -> {
                    // Returns early when NotClickDoubleUtil reports a fast double click, so quick
                    // repeat taps do not each send a pull URL request.
                    if (NotClickDoubleUtil.isFastDoubleClick()) return@setOnItemChildClickListener
                    getRtmpUrl()
                }
            }
        }
        rv.layoutManager = GridLayoutManager(this, 3)
        rv.adapter = adapter
    }

    // The request is bound to this activity's lifecycle. Errors are dropped without feedback,
    // which leaves the spinner without an adapter and roomEt at its default.
    private fun getRoomInfo() {
        LiveApi.getInstance()
            .getLiveInfo(1, 30)
            ?.`as`(RxUtil.bindLifecycle<LiveRoomList>(this))
            ?.subscribe(object : HttpObserver<LiveRoomList>() {
                override fun onError(e: HttpErrorException) {
                }

                override fun onSuccess(live: LiveRoomList) {
                    initSpinner(live)
                }
            })
    }

    private fun getRtmpUrl() {
        LiveApi.getInstance().roomPullStreamUrl(getRoomId())
            ?.`as`(RxUtil.bindLifecycle<PullUrlResult>())
            ?.subscribe(object : HttpObserver<PullUrlResult?>() {
                override fun onError(e: HttpErrorException) {
                    ToastUtil.showMsg("获取拉流地址失败：${e.message}")

                }

                // If the result or its URL is null, streamStr is null. It is passed to copyText as
                // it is, and the toast shows it as "null".
                override fun onSuccess(t: PullUrlResult?) {
                    val streamStr = t?.pullStreamUrl
                    CommonUtil.copyText(this@DebugBusinessMainActivity, streamStr)
                    ToastUtil.showMsg("已复制到剪切板：$streamStr")
                }

            })
    }

    // Keeps only rooms with status 1 and fills list and listStr together, so a spinner position
    // indexes the matching room. A label is a type tag, then the nickname, then the ID in
    // brackets. roomType 1 is tagged as video and any other value as voice. If no room qualifies,
    // the method returns before it touches roomEt or the spinner.
    private fun initSpinner(live: LiveRoomList) {
        val list = mutableListOf<LiveRoomList.Result>()
        val listStr = mutableListOf<String>()
        for (item in live.result) {
            if (item.status == 1) {
                list.add(item)
                listStr.add("${if (item.roomType == 1) "[视频]" else "[语音]"}${item.nickname}[${item.id}]")
            }
        }
        if (list.isEmpty()) {
            return
        }
        // Preselects the first kept room so that roomEt matches the spinner's first entry.
        roomEt.setText("${list[0].id}")
        val adapter = object : ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listStr) {
        }
        spinner.adapter = adapter
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val roomId = list[position].id
                roomEt.setText("${roomId}")
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
        ToastUtil.showMsg("获取房间列表成功")
    }
    private fun getItemList(): List<TestItemBean> {
        return listOf(
            TestItemBean(1, "公屏\n所有消息样式"),
            TestItemBean(4, "公屏\n聊天气泡"),
            TestItemBean(2, "动画\n进场动画"),
            TestItemBean(3, "动画\n飘屏动画"),
            TestItemBean(5, "等级\n财富/魅力/平台"),
            TestItemBean(6, "IM\n部分IM事件测试"),
            TestItemBean(7, "获取房间\nrtmp拉流地址"),


            )
    }

    // Read again on every click, so a manual edit in roomEt takes effect without picking from the
    // spinner.
    private fun getRoomId() = roomEt.text.toString()
}
