/*
 * Shows a centered popup with a close button and radio groups. Picking an option in the first
 * group shows a toast describing that scenario. It then immediately calls
 * LiveEngine.setAudioProfile with a fixed pair of arguments for that option, so the change applies
 * on selection, not when the dialog closes.
 */
package com.live.voice_room.debug

import android.content.Context
import android.widget.ImageView
import android.widget.RadioGroup

import com.privador.library.util.common.ToastUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.live.LiveEngine
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView

class LiveSetDialog(context: Context): CenterPopupView(context) {
    override fun getImplLayoutId(): Int {
        return R.layout.test_debug_dialog_live_set
    }

    companion object{
        /**
         * The popup is shown with no shadow background and with dragging disabled; closeBtn
         * dismisses it.
         */
        fun showDialog(context: Context){
            val dialog = LiveSetDialog(context)
            XPopup.Builder(context)
                .hasShadowBg(false)
                .enableDrag(false)
                .asCustom(dialog)
                .show()
        }
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.closeBtn).setOnClickListener {
            dismiss()
        }

        // setAudioProfile(profile, scenario)
        findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener { _, checkedId ->
            when(checkedId){
                // Every option passes 5 as the first argument and differs only in the second (5,
                // 3, 1, 2 or 4). Choosing an option applies it at once through the shared
                // LiveEngine instance.
                R.id.gameTv->{
                    ToastUtil.showMsg("游戏开黑场景，适用于只有人声的场景。")
                    LiveEngine.getInstance().setAudioProfile(5,5)
                }
                R.id.chatTv->{
                    ToastUtil.showMsg("高音质语聊房场景，适用于音乐为主的场景。")
                    LiveEngine.getInstance().setAudioProfile(5,3)
                }
                R.id.happyTv->{
                    ToastUtil.showMsg("娱乐场景，适用于用户需要频繁上下麦的场景。")
                    LiveEngine.getInstance().setAudioProfile(5,1)
                }
                R.id.educationTv->{
                    ToastUtil.showMsg("教育场景，适用于需要高流畅度和稳定性的场景。")
                    LiveEngine.getInstance().setAudioProfile(5,2)
                }
                R.id.showTv->{
                    ToastUtil.showMsg("秀场场景，适用于需要高音质的单主播场景。")
                    LiveEngine.getInstance().setAudioProfile(5,4)
                }
                else->{

                }
            }
        }


        findViewById<RadioGroup>(R.id.radioGroup3).setOnCheckedChangeListener { _, _ ->

        }
    }
}
