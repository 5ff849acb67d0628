/*
 * Lists the current user's pranks and lets each be edited, deleted, hidden or shown, and reordered
 * by dragging. initView builds the adapter and the drag helper, and onResume reloads the list from
 * JokeApi every time, so returning from the edit screen shows fresh data. Row buttons call jokeDel
 * and jokeShield, which patch the local list by id when the server replies. A finished drag sends
 * the new position through jokeUpdateSeq, and the list reloads only if that request fails. The
 * oldPosition and newPosition fields carry one drag gesture between the helper's callbacks, and an
 * open swipe menu turns dragging off.
 */
package com.live.voice_room.bussness.live.features.joke

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.CustomItemTouchHelperCallback
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.menulayout.SwipeMenuLayout
import com.privador.library.widget.viewstate.ViewState
import com.live.voice_room.R
import com.live.voice_room.bussness.live.features.joke.data.JokeApi
import com.live.voice_room.bussness.live.features.joke.data.bean.JokeItemBean
import com.live.voice_room.util.Utils
import kotlinx.android.synthetic.main.live_joke_activity_my_list.*

/**
 * 主播恶搞列表
 */
class JokeAnchorListActivity : HActivity<HMvpPresenter<*>>() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, JokeAnchorListActivity::class.java))
        }
    }

    private var adapter: BaseQuickAdapter<JokeItemBean, BaseViewHolder>? = null

    var itemTouchHelperCallback: CustomItemTouchHelperCallback<JokeItemBean>? = null

    // Both fields use -1 to mean no drag is in progress, and both are reset after each drop.
    private var oldPosition = -1
    private var newPosition = -1

    override fun setLayoutId(): Int = R.layout.live_joke_activity_my_list

    override fun getEnableBack(): Boolean = false

    override fun initView() {
        addJokeBtn.setClickNotDoubleListener { JokeEditActivity.start(this) }
        // The loading state stays until the first getData response calls showEmpty.
        viewState.setState(ViewState.STATE_LOADING)
        adapter = object : BaseQuickAdapter<JokeItemBean, BaseViewHolder>(R.layout.live_joke_my_list_item) {
            override fun convert(holder: BaseViewHolder, item: JokeItemBean) {
                holder.setText(R.id.jokeNameTv, item.themeContent)
                holder.setText(R.id.giftNameTv, item.giftName)
                holder.setText(R.id.giftNumTv, "x${item.giftQuantity}")
                holder.setText(
                    R.id.diamondTv,
                    getString(R.string.joke_diamond_format, Utils.getFormatNumber2(item.diamondNum.toString())))
                ImageUtil.loadImg(context, holder.getView(R.id.giftIconImg), item.iconUrl)
                // Status 1 means visible: the button offers hiding and the shield overlay is gone.
                // Any other value shows the overlay and a show icon.
                when (item.status) {
                    1 -> {
                        holder.getView<ImageView>(R.id.visibleBtn).setImageResource(R.mipmap.ic_joke_edit_hide)
                        holder.getView<View>(R.id.shieldLL).visibility = View.GONE
                    }
                    else -> {
                        holder.getView<ImageView>(R.id.visibleBtn).setImageResource(R.mipmap.ic_joke_edit_show)
                        holder.getView<View>(R.id.shieldLL).visibility = View.VISIBLE
                    }
                }
                holder.getView<View>(com.chunfeng.live.cavs.R.id.rootView).setOnClickListener { JokeEditActivity.start(this@JokeAnchorListActivity, item) }
                // Positions are looked up at click time through getItemPosition, since bound
                // holders are reused for other items.
                holder.getView<View>(com.chunfeng.live.cavs.R.id.delBtn).setOnClickListener { jokeDel(item.id, getItemPosition(item)) }
                holder.getView<View>(R.id.visibleBtn).setOnClickListener { jokeShield(item.id, item.status, getItemPosition(item)) }
                // Dragging is disabled while this row's swipe menu is open and re-enabled when it
                // closes.
                holder.getView<SwipeMenuLayout>(R.id.swipeLayout).setSwipeMenuStateListener { open ->
                    println(open)
                    if (open) {
                        itemTouchHelperCallback?.setDragEnabled(false)
                    } else {
                        itemTouchHelperCallback?.setDragEnabled(true)
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.rv).adapter = adapter
        // The helper is handed the adapter's own backing list rather than a copy.
        val mList = adapter?.data
        //自定义的ItemTouchHelper.Callback
        itemTouchHelperCallback = CustomItemTouchHelperCallback(this, mList, adapter,
            object : CustomItemTouchHelperCallback.OnDragCallback {
                override fun onDrag(fromPosition: Int, toPosition: Int) {
                    // Only the first step of a gesture records the start; later steps update just
                    // the latest target.
                    if (oldPosition == -1) oldPosition = fromPosition
                    newPosition = toPosition
                }

                override fun unstuck() {
                    println("$oldPosition   $newPosition")
                    // Nothing is sent when no drag step occurred or the row was dropped where it
                    // started.
                    if (!(oldPosition == -1 || newPosition == -1 || oldPosition == newPosition)) {
                        // Sends the id of the row now at newPosition. Moving up passes newPosition
                        // itself, and moving down passes newPosition + 1. For example, a drag from
                        // 0 to 2 sends 3, while a drag from 2 to 0 sends 0.
                        jokeUpdateSeq(adapter!!.data[newPosition].id, if (oldPosition > newPosition) newPosition else newPosition + 1)
                    }
                    oldPosition = -1
                    newPosition = -1
                }
            })
        ItemTouchHelper(itemTouchHelperCallback!!).attachToRecyclerView(rv)
    }

    /**
     * 获取我的恶搞列表信息
     */
    private fun getData() {
        JokeApi.getInstance().jokeList()
            ?.`as`(RxUtil.bindLifecycle<MutableList<JokeItemBean>>())
            ?.subscribe(object : HttpObserver<List<JokeItemBean>>() {
                override fun onError(e: HttpErrorException?) {
                    showEmpty(true)
                }

                override fun onSuccess(t: List<JokeItemBean>?) {
                    // Null or empty results show the empty view; otherwise the whole state view is
                    // hidden before the list is filled.
                    showEmpty(t == null || t.isEmpty())
                    adapter?.setList(t)
                }
            })
    }

    /**
     * 删除恶搞
     */
    private fun jokeDel(id: Long, position: Int) {
        JokeApi.getInstance().jokeDel(id.toString())
            ?.`as`(RxUtil.bindLifecycle<Any>(this))
            ?.subscribe(object : HttpObserver<Any>() {
                override fun onError(e: HttpErrorException?) {
                    ToastUtil.showMsg(e?.message)
                }

                override fun onSuccess(t: Any?) {
                    ToastUtil.showMsg(getString(R.string.delete_success))
                    // Looks up the item by id when the response arrives, so changes to the list
                    // since the click do not shift the removed index.
                    val index = adapter?.data?.indexOfFirst { it.id == id } ?: -1
                    if (index >= 0) adapter?.remove(index)
                }

            })
    }

    /**
     * 屏蔽显示恶搞
     */
    private fun jokeShield(id: Long, status: Int, position: Int) {
        // Toggles status between 1 and 2: sending 2 hides a visible prank, and sending 1 shows it
        // again.
        JokeApi.getInstance().jokeShield(id, if (status == 1) 2 else 1)
            .`as`(RxUtil.bindLifecycle<Any>(this))
            .subscribe(object : HttpObserver<Any>() {
                override fun onError(e: HttpErrorException?) {
                    ToastUtil.showMsg(e?.message)
                }

                override fun onSuccess(t: Any?) {
                    if (status == 1) {
                        ToastUtil.showMsg(getString(R.string.send_joke_shield_success))
                    } else {
                        ToastUtil.showMsg(getString(R.string.send_joke_shield_relieve))
                    }
                    // The row is found by id at reply time, then its status is flipped locally and
                    // the row redrawn, so convert picks the new icon and overlay without a reload.
                    val index = adapter?.data?.indexOfFirst { it.id == id } ?: -1
                    if (index >= 0) {
                        adapter?.data?.get(index)?.apply {
                            this.status = if (status == 1) 2 else 1
                        }
                        adapter?.notifyItemChanged(index)
                    }
                }
            })
    }

    /**
     * 替换顺序
     */
    private fun jokeUpdateSeq(prankId: Long, position: Int) {
        JokeApi.getInstance().jokeUpdateSeq(prankId.toString(), position.toString())
            ?.`as`(RxUtil.bindLifecycle<Any>(this))
            ?.subscribe(object : HttpObserver<Any>() {
                override fun onError(e: HttpErrorException?) {
                    ToastUtil.showMsg(e?.message)
                    // A failure reloads the list from the server so the shown order matches what
                    // is stored.
                    getData()
                }

                override fun onSuccess(t: Any?) {

                }

            })
    }

    private fun showEmpty(isShow: Boolean) {
        // Passing false hides the whole state view instead of switching it to a content state.
        if (isShow) viewState.setState(ViewState.STATE_EMPTY) else viewState.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first start, so edits made in JokeEditActivity
        // appear on return.
        getData()
    }
}
