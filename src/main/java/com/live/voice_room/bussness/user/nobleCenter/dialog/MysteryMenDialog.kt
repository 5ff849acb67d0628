package com.live.voice_room.bussness.user.nobleCenter.dialog

import android.content.Context
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.bean.MysteryManStatusVo
import com.live.voice_room.util.UserUtil
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import org.greenrobot.eventbus.EventBus

/**
 * The mystery person privilege of the noble centre: explains it and switches it on or off. The
 * choice is kept locally (UserUtil.openMysteryManStatus) and announced with MysteryManStatusVo,
 * as the room does when the privilege expires.
 */
class MysteryMenDialog(context: Context) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.user_dialog_mystery_men

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.iv_mystery_head).setImageResource(R.mipmap.ic_mystery_man_avatar)
        findViewById<TextView>(R.id.tv_title).setText(R.string.str_hide_person)
        findViewById<TextView>(R.id.tv_content).setText(R.string.str_switch_low_mode)

        val switch = findViewById<SwitchCompat>(R.id.switch_mystery)
        switch.isChecked = UserUtil.getOpenMysteryManStatus()
        switch.setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
            UserUtil.setOpenMysteryManStatus(isChecked)
            EventBus.getDefault().post(MysteryManStatusVo(isChecked))
        }

        findViewById<TextView>(R.id.tv_ok).setClickNotDoubleListener {
            dismiss()
        }
        // The first opening of this page is remembered, as its name in UserUtil says.
        UserUtil.setFirstOpenMysteryMen(false)
    }

    companion object {
        /**
         * A null context shows nothing.
         */
        fun showDialog(context: Context?) {
            if (context == null) return
            XPopup.Builder(context)
                .hasShadowBg(true)
                .asCustom(MysteryMenDialog(context))
                .show()
        }
    }
}
