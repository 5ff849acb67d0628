/*
 * Shows the sound-effect list from LiveConstance.getEffectList() in a vertical RecyclerView and
 * marks the chosen row with a playing animation. All setup happens in onFinishInflate, so the view
 * must come from XML inflation before clearPlayAnim or any tap is used. A tap on an unselected row
 * clears isSelect on every item, marks that item, reports it through onActionListener and starts a
 * timer that clears the mark after the item's playTime. The isSelect flags on the effect items are
 * the only selection state, and each change is followed by a full notifyDataSetChanged.
 */
package com.live.voice_room.bussness.live.view.widget.voice

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.live.LiveConstance
import com.live.voice_room.bussness.live.view.dialog.SoundEffectDialog.SoundEffectItem

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class LiveVoiceMusicView : FrameLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Assigned in onFinishInflate; clearPlayAnim throws if it is called before that.
     */
    private lateinit var adapter: BaseQuickAdapter<SoundEffectItem, BaseViewHolder>

    private var lastSelectPosition = 0

    fun getOnActionListener(): OnActionListener = onActionListener
    fun setOnActionListener(v: OnActionListener) { onActionListener = v }
    @get:JvmName("onActionListenerValue") @set:JvmName("onActionListenerSetValue")
    lateinit var onActionListener: OnActionListener

    interface OnActionListener {
        fun onSelect(soundEffectItem: SoundEffectItem)
    }

    /**
     * Holds the pending reset timer; at most one is live, because lateTimePlayEnd disposes the
     * previous one before creating a new one.
     */
    private var disposable: Disposable? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        inflate(getContext(), R.layout.dialog_live_sound_effect2, this)

        lastSelectPosition = 0

        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL

        findViewById<RecyclerView>(R.id.recyclerView1).layoutManager = layoutManager

        adapter = object :
            BaseQuickAdapter<SoundEffectItem, BaseViewHolder>(R.layout.live_sound_effect_item) {
            override fun convert(holder: BaseViewHolder, item: SoundEffectItem) {
                holder.getView<AppCompatTextView>(R.id.soundEffectTv)
                    .setText(context.getString(item.soundName))

                val iv = holder.getView<ImageView>(R.id.soundEffectPlayIv)
                // Selected rows show the playing GIF and the others the static start icon, so a
                // redraw after a flag change swaps the icons.
                if (item.isSelect) {
                    ImageUtil.loadGif(context, iv, R.mipmap.playing)
                } else {
                    ImageUtil.loadImg(context, iv, R.mipmap.ic_square_record_voice_start)
                }


                holder.getView<AppCompatImageView>(R.id.soundEffectPlayIv).setOnClickListener {
                    // Tapping a row that is already playing does nothing, and its timer is not
                    // restarted.
                    if (!item.isSelect) {
                        // Starting the new timer disposes the previous one, so a reset from an
                        // earlier tap cannot fire after this one.
                        lateTimePlayEnd(item)
                        for (soundEffectItem in LiveConstance.getEffectList()) {
                            soundEffectItem.isSelect = false
                        }
                        item.isSelect = true
                        onActionListener.onSelect(item)
                        adapter.notifyDataSetChanged()
                    }
                }

            }

        }
        findViewById<RecyclerView>(R.id.recyclerView1).adapter = adapter

        adapter.setList(LiveConstance.getEffectList())
    }

    /**
     * 时间结束重置选中
     */
    private fun lateTimePlayEnd(item: SoundEffectItem) {
        disposable?.dispose()
        // For example, a playTime of 3000 resets the row 3 seconds after the tap; the isSelect
        // check skips the redraw when the item was already cleared, for instance by clearPlayAnim.
        disposable = Observable.timer(item.playTime.toLong(), TimeUnit.MILLISECONDS)
            .compose(RxUtil.scheduler())
            .subscribe {
                if (item.isSelect) {
                    item.isSelect = false
                    adapter.notifyDataSetChanged()
                }
            }
    }

    /**
     * Clears every selection flag without disposing the timer; a pending timer then finds isSelect
     * false and does nothing.
     */
    fun clearPlayAnim() {
        for (soundEffectItem in LiveConstance.getEffectList()) {
            soundEffectItem.isSelect = false
        }
        adapter.notifyDataSetChanged()
    }


}
