/*
 * Shows a bottom popup that lists the sound effects held in the shared LiveConstance.effectList
 * and lets the user pick one to play. Tapping the play icon of an unselected row makes it the only
 * selected row, reports it to the listener, and starts a timer that clears the mark after the
 * item's playTime milliseconds. Selection is stored on the shared items themselves, so the adapter
 * redraws from them, and onDismiss stops the timer and resets every flag. The popup must be opened
 * through showDialog so that the listener is set before any row is tapped.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.content.Context
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.live.LiveConstance
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class SoundEffectDialog(context: Context) : BottomPopupView(context) {

    private lateinit var adapter: BaseQuickAdapter<SoundEffectItem, BaseViewHolder>
    /**
     * lateinit and assigned only in showDialog, so a popup built any other way throws on the first
     * tap.
     */
    private lateinit var onActionListener: OnActionListener
    /**
     * The pending end-of-play timer. Each new selection disposes the previous one, so at most one
     * is kept.
     */
    private var disposable: Disposable? = null
    private var lastSelectPosition = 0
    override fun getImplLayoutId(): Int {
        return R.layout.live_sound_effect_dialog
    }

    override fun onCreate() {
        super.onCreate()
        lastSelectPosition = 0
        val linearLayoutManager = LinearLayoutManager(getContext()).apply {
            this.orientation = LinearLayoutManager.VERTICAL
        }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager
        adapter = object : BaseQuickAdapter<SoundEffectItem, BaseViewHolder>(R.layout.live_sound_effect_item) {
            override fun convert(holder: BaseViewHolder, item: SoundEffectItem) {
                holder.getView<AppCompatTextView>(R.id.soundEffectTv).text = context.getString(item.soundName)
                // Selected rows show the animated playing gif, and all others show the static play
                // icon.
                if(item.isSelect){
                    ImageUtil.loadGif(context, holder.getView(R.id.soundEffectPlayIv),R.mipmap.playing)
                }else{
                    ImageUtil.loadImg(
                        context, holder.getView(R.id.soundEffectPlayIv), R.mipmap.icon_sound_effect_play
                    )
                }
                holder.getView<View>(R.id.soundEffectPlayIv).setOnClickListener {
                    // Tapping a row that is already selected does nothing, so an effect that is
                    // playing is not restarted.
                    if (!item.isSelect) {
                        lateTimePlayEnd(item)
                        LiveConstance.effectList.forEach {
                            it.isSelect=false
                        }
                        item.isSelect = true
                        onActionListener.onSelect(item)
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.setList(LiveConstance.effectList)
    }

    // 播放时长结束后取消选中状态
    private fun lateTimePlayEnd(item: SoundEffectItem) {
        // For example, choosing A (playTime 2000) and then B 500 ms later disposes A's timer,
        // since the click handler has already unselected A, and only B's timer runs, clearing B
        // 2000 ms after its tap.
        disposable?.dispose()
        disposable =
            Observable.timer(item.playTime.toLong(), TimeUnit.MILLISECONDS).compose(RxUtil.scheduler())
                .subscribe {
                    if(item.isSelect){
                        item.isSelect = false
                        adapter.notifyDataSetChanged()
                    }
                }
    }

    override fun onDismiss() {
        super.onDismiss()
        disposable?.dispose()
        disposable = null
        // The items are shared state that lives outside this popup, so their flags are cleared
        // here; otherwise the next popup would open with a row still shown as playing.
        LiveConstance.effectList.forEach {
            it.isSelect=false
        }
    }

    /**
     * soundName is read as a string resource id, and playTime is how long the selection lasts, in
     * milliseconds.
     */
    data class SoundEffectItem(
        var soundName: Int,
        var soundRawId: Int,
        var soundPath: String,
        var isSelect: Boolean,
        var playTime: Int
    )
    companion object {
        fun showDialog(context: Context, onActionListener: OnActionListener) {
            XPopup.Builder(context)
                .isDestroyOnDismiss(true)
                .hasShadowBg(false)
                .asCustom(SoundEffectDialog(context).apply {
                    this.onActionListener = onActionListener
                })
                .show()

        }
    }
    interface OnActionListener {
        fun onSelect(soundEffectItem: SoundEffectItem)
    }
}
