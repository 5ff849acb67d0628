/*
 * Full-screen panel for the prank gift list. showPlayerView makes the panel visible and requests
 * the gift list. On success it shows the gifts as a horizontal row of fixed-width cards. The back
 * button hides the panel and then calls backListener. The panel keeps no list state of its own.
 * Each successful fetch builds a new adapter that replaces the previous one.
 */
package com.live.voice_room.bussness.live.features.joke.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.widget.addClickScale
import com.live.voice_room.R
import com.live.voice_room.bussness.live.features.joke.data.JokeApi
import com.live.voice_room.bussness.live.features.joke.data.bean.JokeGiftBean
import com.live.voice_room.util.Utils

class JokePlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Assigns the same property as the setter. The setter is renamed for the JVM because its
     * default name, setBackListener, would clash with this method.
     */
    fun setBackListener(v: (() -> Unit)?) { backListener = v }
    @set:JvmName("backListenerSetValue")
    var backListener: (() -> Unit)? = null

    init {
        inflate(context, R.layout.live_joke_view_play, this)
        findViewById<ImageView>(R.id.backBtn).addClickScale(0.84f, 200L)
        findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            // The panel hides itself before the listener runs, so the listener already sees it as
            // GONE.
            visibility = View.GONE
            backListener?.invoke()
        }
    }

    fun showPlayerView() {
        visibility = View.VISIBLE
        // The list is fetched again on every call; nothing is cached.
        getGiftList()
    }

    private fun getGiftList() {
        // If jokeGiftList returns null, the safe calls skip subscribing, so no list and no toast
        // appear.
        JokeApi.getInstance().jokeGiftList(null)?.`as`(RxUtil.bindLifecycle<MutableList<JokeGiftBean>>())
            ?.subscribe(object : HttpObserver<List<JokeGiftBean>>() {
                override fun onSuccess(t: List<JokeGiftBean>?) {
                    // A null or empty result returns early, so any list already shown stays on
                    // screen.
                    if (t.isNullOrEmpty()) {
                        return
                    }
                    showImgList(t)
                }

                override fun onError(e: HttpErrorException?) {
                    // On failure only a toast appears, and the current list is left as it is.
                    ToastUtil.showMsg(e?.message)
                }

            })
    }

    private fun showImgList(t: List<JokeGiftBean>) {
        // A new adapter is created on each successful fetch, which discards the previous one.
        val adapter =
            object : BaseQuickAdapter<JokeGiftBean, BaseViewHolder>(R.layout.live_joke_player_gift_item) {
                override fun convert(holder: BaseViewHolder, item: JokeGiftBean) {
                    // Card size is set in code: width is the screen width minus 44dp, divided by
                    // four with integer division. For example, on a 1080px screen at 3x density:
                    // (1080 − 132) / 4 = 237px wide, and 116dp tall.
                    val rootView = holder.getView<ConstraintLayout>(com.chunfeng.live.cavs.R.id.rootView)
                    // 每行显示 4 个礼物
                    val lp = ConstraintLayout.LayoutParams(
                        (ViewUtil.getScreenWidth() - ViewUtil.dip2px(44f)) / 4,
                        ViewUtil.dip2px(116f)
                    )
                    // Every card except the last gets a 4dp end margin. indexOf scans the data
                    // list again on every bind.
                    if (data.indexOf(item) != data.size - 1) {
                        lp.marginEnd = ViewUtil.dip2px(4f)
                    }
                    rootView.layoutParams = lp
                    ImageUtil.loadImg(context, holder.getView<ImageView>(com.chunfeng.live.cavs.R.id.giftImg), item.iconUrl)
                    holder.setText(R.id.giftNameTv, item.giftName)
                    holder.setText(
                        R.id.diamondTv,
                        context.getString(R.string.joke_diamond_format, Utils.getFormatNumber2(item.diamondNum.toString()))
                    )
                    val bgView = holder.getView<ImageView>(R.id.bgView)
                    val typeNameTv = holder.getView<TextView>(R.id.typeNameTv)
                    // A prankType other than 1 or 2 enters neither branch. bgView and typeNameTv
                    // then keep whatever the layout or an earlier bind of the recycled holder
                    // left.
                    if (item.isJokeGift()) {
                        bgView.setImageResource(R.mipmap.ic_joke_jokegift_bg)
                        typeNameTv.text = context.getString(R.string.joke2)
                    } else if (item.isSaveGift()) {
                        bgView.setImageResource(R.mipmap.ic_joke_savegift__bg)
                        typeNameTv.text = context.getString(R.string.joke_save)
                    }
                }
            }
        findViewById<RecyclerView>(R.id.giftRv).adapter = adapter
        findViewById<RecyclerView>(R.id.giftRv).layoutManager =
            LinearLayoutManager(context).apply { orientation = RecyclerView.HORIZONTAL }
        // setList hands the fetched items to the adapter, which is already attached with its
        // layout manager.
        adapter.setList(t)
    }
}
