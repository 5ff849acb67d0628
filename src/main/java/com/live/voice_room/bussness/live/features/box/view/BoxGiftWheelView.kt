/*
 * Shows a horizontal strip of gifts that repeats without end and creeps sideways one pixel per
 * timer tick. showGiftList cancels any running timer, installs a fresh adapter and restarts the
 * timer only when there are gifts. The adapter reports Integer.MAX_VALUE items and maps each
 * position back into the list by modulo, so scrolling never reaches an end. A scroll listener
 * flags manual dragging so ticks are skipped while the user holds the strip. Detaching from the
 * window disposes the timer.
 */
package com.live.voice_room.bussness.live.features.box.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.live.features.box.data.bean.KoiConfig
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.live_box_view_gift_wheel.view.*
import java.util.concurrent.TimeUnit

/**
 * 礼物滚动
 */
class BoxGiftWheelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Kept so stopWheelAnim can cancel the interval; each start replaces it.
     */
    private var wheelDisposable: Disposable? = null

    //是否正在手动拖动
    private var isUserTouchRv = false

    init {
        inflate(context, R.layout.live_box_view_gift_wheel, this)
        val manager = LinearLayoutManager(context)
        manager.orientation = RecyclerView.HORIZONTAL
        giftRv.layoutManager = manager
        giftRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Only DRAGGING counts, so auto-scroll resumes once the finger lifts, even while a
                // fling is still settling.
                isUserTouchRv = newState == RecyclerView.SCROLL_STATE_DRAGGING
            }
        })
    }


    fun showGiftList(gifts: List<KoiConfig.Gift>?) {
        stopWheelAnim()
        if (gifts.isNullOrEmpty()) {
            giftRv.adapter = GiftAdapter(mutableListOf())
        } else {
            giftRv.adapter = GiftAdapter(gifts)
            starWheelAnim()
        }
    }


    private fun starWheelAnim() {
        // The unit is MICROSECONDS, so 8000 gives 8 ms between ticks, each moving the list 1 px
        // when no drag is in progress.
        wheelDisposable = Observable
            .interval(8000, TimeUnit.MICROSECONDS)
            .compose(RxUtil.scheduler())
            .subscribe {
                if (!isUserTouchRv) {
                    giftRv.scrollBy(1, 0)
                }
            }

    }

    private fun stopWheelAnim() {
        wheelDisposable?.dispose()
        giftRv.smoothScrollBy(0, 0)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopWheelAnim()
    }

    inner class GiftAdapter(private var gifts: List<KoiConfig.Gift>?) :
        RecyclerView.Adapter<GiftViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftViewHolder {
            val view = LayoutInflater.from(context).inflate(
                R.layout.live_box_view_gift_wheel_item,
                parent,
                false
            )
            return GiftViewHolder(view)
        }

        override fun getItemCount(): Int {
            // A null or empty list shows nothing. Otherwise the huge count keeps the strip
            // scrollable practically forever.
            return if (gifts.isNullOrEmpty()) 0 else Integer.MAX_VALUE
        }

        override fun onBindViewHolder(holder: GiftViewHolder, position: Int) {
            //验证数据
            val mSize = gifts?.size ?: 0
            // Wraps the virtual position into the real list; for example, with 3 gifts position 7
            // gives 7 % 3 = 1, the second gift. A size of 0 falls back to index 0, and getOrNull
            // then yields null.
            val readPosition = mSize.takeIf { it > 0 }?.run {
                position % mSize
            } ?: 0
            holder.giftNameTv.text = gifts?.getOrNull(readPosition)?.giftName ?: ""
            // A missing gift passes an empty icon string along with the placeholder resource.
            ImageUtil.loadImg(
                context,
                holder.giftImg,
                gifts?.getOrNull(readPosition)?.giftIcon ?: "",
                R.mipmap.ic_test_gift
            )
        }

    }

    inner class GiftViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var giftNameTv: TextView = itemView.findViewById(R.id.giftNameTv)
        var giftImg: ImageView = itemView.findViewById(R.id.giftImg)

    }

}
