/*
 * Shows a full-screen popup saying the live list is empty; neither back press nor an outside touch
 * can close it. Its only button destroys the live engine and finishes LiveNewActivity.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.content.Context

import com.privador.library.ActivityManager
import com.privador.library.util.common.RTLUtils
import com.privador.library.widget.shape.widget.HButton
import com.live.voice_room.R
import com.live.voice_room.bussness.live.LiveEngine
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.FullScreenPopupView

class LiveListIsEmptyDialog(context: Context) : FullScreenPopupView(context) {
    companion object {
        fun showDialog(context: Context) {
            XPopup.Builder(context).dismissOnBackPressed(false).dismissOnTouchOutside(false)
                .asCustom(LiveListIsEmptyDialog(context)).show()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.widget_live_list_empty
    }

    override fun onCreate() {
        super.onCreate()
        // The button's selected state is on for left-to-right layouts and off for right-to-left
        // ones.
        findViewById<HButton>(R.id.backIndexPageBtn).isSelected = !RTLUtils.isRTL()
        findViewById<HButton>(R.id.backIndexPageBtn).setOnClickListener {
            // The engine is torn down before the activity is finished; the popup itself is not
            // dismissed here.
            LiveEngine.getInstance().onDestroy()
            ActivityManager.getInstance().finishActivity(LiveNewActivity::class.java)
        }
    }
}
