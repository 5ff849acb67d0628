/*
 * Shows a bottom wheel of heights from 140 to 250 cm, preselects the stature passed in, and
 * returns the chosen height as a number string without the cm suffix. The factory sets the stature
 * and listener before show, and onCreate reads them.
 */
package com.live.voice_room.bussness.user.userInfo.dialog

import android.content.Context
import android.widget.TextView
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView
import com.live.voice_room.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView

class PickStatureDialog(context: Context) : BottomPopupView(context) {

    var stature: String? = null

    lateinit var listener: OnActionListener
    private val statureList = mutableListOf<String>()

    override fun getImplLayoutId() = com.live.voice_room.R.layout.user_dialog_pick_stature

    override fun onCreate() {
        // Builds 111 entries, where index = height − 140.
        for (i in 140..250) {
            statureList.add("${i}cm")
        }

        findViewById<TextView>(R.id.cancelTv).setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.commitTv).setOnClickListener {
            // E.g. the entry "180cm" is delivered as "180".
            listener.getInfo(statureList[findViewById<WheelView>(R.id.statureWheel).currentItem].replace("cm", ""))
            dismiss()
        }

        findViewById<WheelView>(R.id.statureWheel).setCyclic(false)
        findViewById<WheelView>(R.id.statureWheel).setAdapter(ArrayWheelAdapter(statureList))
        // 40 selects "180cm", the entry used when stature is null or matches nothing.
        var item = 40

        if (stature != null) {

            // Compares the stored value with each entry minus "cm", e.g. "175" matches index 35.
            for (x in 0..(statureList.size - 1)) {
                if (stature.equals(statureList[x].replace("cm", ""))) {
                    item = x
                }
            }
        }

        findViewById<WheelView>(R.id.statureWheel).setCurrentItem(item)
    }

    interface OnActionListener {
        fun getInfo(stature: String)
    }

    companion object {
        @JvmStatic
        fun showDialog(context: Context, stature: String?, listener: OnActionListener) {

            val window = PickStatureDialog(context)
            window.stature = stature
            window.listener = listener


            XPopup.Builder(context)
                .asCustom(window)
                .show()
        }
    }
}
