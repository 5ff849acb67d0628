/*
 * Shows a room's prank owners in a RecyclerView and lets the user send one of their pranks.
 * showMainView asks JokeApi for the room's list, drops owners without pranks, sets each owner's
 * fold flag and hands the list to the adapter. convert draws the owner row and, only when it is
 * expanded, inflates one prank row per prank. A row's send button runs sendJoke, which checks
 * locally first, then calls the API and updates the stored balance and wealth level before calling
 * the listener.
 */
package com.live.voice_room.bussness.live.features.joke.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.bussness.live.features.joke.data.JokeApi
import com.live.voice_room.bussness.live.features.joke.data.SendJokeResult
import com.live.voice_room.bussness.live.features.joke.data.bean.JokeItemBean
import com.live.voice_room.bussness.live.features.joke.data.bean.JokeRoomBean
import com.live.voice_room.bussness.live.manager.LiveAnchorPkManager
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils

/**
 * Prank list of the room: for the anchor and each seated user, the pranks they offer; the user
 * sends one to its owner ('prank/handsel').
 */
class JokeMainView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Called after a prank was sent.
     */
    private var onSendJokeGift: (() -> Unit)? = null

    /**
     * Items are the owners; the fold flag lives on each item, so it survives rebinding and
     * recycling.
     */
    private var adapter: BaseQuickAdapter<JokeRoomBean, BaseViewHolder>? = null

    init {
        View.inflate(context, R.layout.live_joke_view_main, this)
        // This has to run after the inflate, because initAdapter looks up the recyclerView in the
        // inflated layout.
        initAdapter()
    }

    fun setSendJokeGiftListener(listener: () -> Unit) {
        onSendJokeGift = listener
    }

    private fun initAdapter() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = object : BaseQuickAdapter<JokeRoomBean, BaseViewHolder>(R.layout.live_joke_view_main_item) {
            override fun convert(holder: BaseViewHolder, item: JokeRoomBean) {
                ImageUtil.loadCircleImg(context, holder.getView(R.id.userImg), item.headimgUrl)
                holder.setText(R.id.userNameTv, item.nickname)
                val foldImg = holder.getView<ImageView>(R.id.foldImg)
                // The arrow rests at 0 degrees when folded and turns 180 degrees when expanded.
                foldImg.rotation = if (item.isFold) 0f else 180f
                holder.getView<View>(R.id.userLayout).setOnClickListener {
                    item.isFold = !item.isFold
                    // Flipping the flag and rebinding only this position redraws just this owner.
                    notifyItemChanged(holder.bindingAdapterPosition)
                }
                val prankLayout = holder.getView<LinearLayout>(R.id.prankLayout)
                // Holders are recycled, so old prank rows must be cleared; otherwise rows from
                // another owner would pile up.
                prankLayout.removeAllViews()
                prankLayout.visibility = if (item.isFold) View.GONE else View.VISIBLE
                // A folded owner stops here, so no prank rows are inflated for it.
                if (item.isFold) return
                item.prankList?.forEach { prank ->
                    prankLayout.addView(createPrankRow(prankLayout, item, prank))
                }
            }
        }
        recyclerView.adapter = adapter
    }

    private fun createPrankRow(parent: LinearLayout, owner: JokeRoomBean, prank: JokeItemBean): View {
        // The row is inflated against the parent to get its layout params but not attached,
        // because the caller adds it.
        val row = LayoutInflater.from(context).inflate(R.layout.live_joke_view_main_item_prank, parent, false)
        row.findViewById<TextView>(R.id.themeTv).text = prank.themeContent
        ImageUtil.loadImg(context, row.findViewById<ImageView>(R.id.giftImg), prank.iconUrl)
        row.findViewById<TextView>(R.id.giftInfoTv).text =
            "${prank.giftName} x${prank.giftQuantity}  ${Utils.getFormatNumber(prank.diamondNum.toInt())}"
        row.findViewById<View>(R.id.sendTv).setClickNotDoubleListener {
            sendJoke(owner, prank)
        }
        return row
    }

    /**
     * Loads the pranks of the room; with selectUserId only that user's pranks are shown expanded
     * first.
     */
    fun showMainView(selectUserId: Long = 0L) {
        visibility = VISIBLE
        val roomId = LiveRoomManager.instance.roomId
        // A selectUserId of 0 or less is sent as null, which asks for the whole room.
        JokeApi.instance.jokeRoomList(roomId, if (selectUserId > 0) selectUserId else null)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<MutableList<JokeRoomBean>>() {
                override fun onSuccess(t: MutableList<JokeRoomBean>?) {
                    // A null reply becomes an empty list, and owners with no pranks are removed.
                    val list = t?.filter { !it.prankList.isNullOrEmpty() } ?: emptyList()
                    // With selectUserId 5, only user 5 stays expanded; with 0, every owner is
                    // expanded.
                    list.forEach { it.isFold = selectUserId > 0 && it.userId != selectUserId }
                    adapter?.setList(list)
                    showEmpty(list.isEmpty())
                }

                override fun onError(e: HttpErrorException) {
                    // On failure the shown data is kept; the empty view appears only if nothing
                    // was loaded before.
                    showEmpty(adapter?.data.isNullOrEmpty())
                }
            })
    }

    private fun showEmpty(isEmpty: Boolean) {
        // The empty view and the list are never visible together.
        findViewById<View>(R.id.emptyView).visibility = if (isEmpty) View.VISIBLE else View.GONE
        findViewById<RecyclerView>(R.id.recyclerView).visibility = if (isEmpty) View.GONE else View.VISIBLE
    }

    private fun sendJoke(owner: JokeRoomBean, prank: JokeItemBean) {
        // The checks run in order (juvenile mode, sending to oneself, balance); the first one that
        // fails shows a toast and nothing is sent.
        if (UserUtil.isOpenJuvenileMode()) {
            ToastUtil.showMsg(context.getString(R.string.str_juvenile_use_restrict))
            return
        }
        if (owner.userId == UserUtil.getUserId()) {
            ToastUtil.showMsg(R.string.can_not_give_myself)
            return
        }
        // For example, a balance of 50 against a price of 100 stops here, before any request.
        if (UserUtil.getUserMasonryBalance() < prank.diamondNum) {
            ToastUtil.showMsgCenter(R.string.diamond_not_enough)
            return
        }
        // The arguments are the owner id, then the sender, prank and room ids as strings, then the
        // PK flag (1 while a PK runs, else 0).
        JokeApi.instance.sendJoke(
            owner.userId,
            UserUtil.getUserId().toString(),
            prank.id.toString(),
            LiveRoomManager.instance.roomId.toString(),
            LiveAnchorPkManager.instance.getCurrPkState().toString()
        ).`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<SendJokeResult>() {
                override fun onSuccess(result: SendJokeResult?) {
                    if (result != null) {
                        // The balance and wealth level from the server replace the local values.
                        UserUtil.setUserMasonryBalance(result.diamondAalance)
                        UserUtil.getUserInfo().wealthLevel = result.wealthLevel
                    }
                    // The listener is called even when the reply body is null.
                    onSendJokeGift?.invoke()
                }

                override fun onError(e: HttpErrorException) {
                    // Errors with code 1 show no toast.
                    if (e.code != 1) ToastUtil.showMsg(e.message)
                }
            })
    }
}
