/*
 * Shows a panel with a horizontal list of gifts and their chances. show() makes the panel visible,
 * copies the caller's list, puts a label row first, and binds a fresh adapter. The back button
 * hides the panel and then notifies the listener.
 */
package com.live.voice_room.bussness.live.features.love.widget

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
import com.privador.library.util.common.CommonUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.live.features.love.LoveNewMainDialog
import com.live.voice_room.bussness.live.features.love.data.bean.LoveGift
import java.util.Locale

/**
 * 许愿池游玩明细布局.
 */
class WishingPlayDetailView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                      defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {
    fun setListener(v: LoveNewMainDialog.OnWishingBackListener?) { listener = v }
    /**
     * The setter gets a different JVM name so that it does not clash with the explicit setListener
     * method, which has the same signature.
     */
    @set:JvmName("listenerSetValue")
    var listener: LoveNewMainDialog.OnWishingBackListener? = null
    init {
        inflate(context, R.layout.view_wishing_widget_play, this)
        findViewById<ImageView>(R.id.wishingReturnIv).setOnClickListener {
            // The view is hidden before the listener is called, so the listener sees it already
            // gone.
            visibility = View.GONE
            listener?.onClickBack()
        }
        findViewById<RecyclerView>(R.id.giftRv).layoutManager =
            LinearLayoutManager(context).apply { orientation = RecyclerView.HORIZONTAL }
    }

    fun show(data: List<LoveGift>) {
        visibility = View.VISIBLE
        val copyData = arrayListOf<LoveGift>()
        copyData.addAll(data)  //处理调用方数据被修改
        // The empty check uses the caller's list. The label row is still added below, but the list
        // and its text stay hidden.
        if (data.isEmpty()) {
            findViewById<TextView>(R.id.text).visibility = View.GONE
            findViewById<RecyclerView>(R.id.giftRv).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.text).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.giftRv).visibility = View.VISIBLE
        }
        // This row sits at index 0 and acts as a column header. Its negative rate tells convert to
        // print the probability label instead of a percentage.
        copyData.add(0, LoveGift().also {
            it.giftName = context.getString(R.string.gift)
            it.chanceRate = -0.1
        })
        setData(copyData)
    }

    private fun setData(data: List<LoveGift>) {
        findViewById<RecyclerView>(R.id.giftRv).adapter = object :
            BaseQuickAdapter<LoveGift, BaseViewHolder>(R.layout.live_love_wishing_widget_item_play) {
            override fun convert(holder: BaseViewHolder, item: LoveGift) {
                val giftNameTv = holder.getView<TextView>(R.id.giftNameTv)
                // Names of exactly four characters are split two and two, so "ABCD" becomes
                // "AB\nCD".
                if (item.giftName.length == 4) {
                    giftNameTv.text =
                        "${item.giftName.subSequence(0, 2)}\n${item.giftName.subSequence(2,
                            4)}"
                } else if (item.giftName.contains("520")) {
                    giftNameTv.text =
                        "${item.giftName.subSequence(0, 3)}\n${item.giftName.subSequence(3,
                            item.giftName.length)}"
                } else {
                    giftNameTv.text = item.giftName
                }
                if (item.chanceRate < 0) {
                    giftNameTv.visibility = View.VISIBLE
                    holder.setText(R.id.giftProbabilityTv, context.getString(R.string.probability))
                } else {
                    // The rate is treated as a fraction. For example, 0.05 is shown as
                    // doubleToString(5.0) followed by the format_hundred string.
                    holder.setText(R.id.giftProbabilityTv,
                        String.format(Locale.US, "%s%s",
                            CommonUtil.doubleToString(item.chanceRate * 100),
                            context.getString(R.string.format_hundred)))
                    giftNameTv.visibility = View.VISIBLE
                }
            }
        }.apply {
            // A new adapter is created on every show call, replacing any earlier one.
            setList(data)
        }
    }

}
