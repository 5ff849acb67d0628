/*
 * Shows a full-screen guide popup for the koi feature, at most while UserUtil.getKoiGuide()
 * returns an empty value. showDialog builds an XPopup that ignores back presses and outside
 * touches, so the confirm button is the only way to close it, and that button records the guide
 * through UserUtil.setKoiGuide() before dismissing.
 */
package com.live.voice_room.bussness.live.features.koi.view

import android.content.Context

import com.privador.library.util.common.RTLUtils
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.app.MyApp
import com.live.voice_room.util.UserUtil
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.impl.FullScreenPopupView
import kotlinx.android.synthetic.main.dialog_koi_guide.view.*

class KoiGuideNewDialog(context: Context) : FullScreenPopupView(context) {
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_koi_guide
    }

    override fun onCreate() {
        super.onCreate()
        // This is the only dismissal path, because showDialog turns off back-press and
        // touch-outside dismissal.
        findViewById<HTextView>(R.id.iv_ok).setOnClickListener {
            UserUtil.setKoiGuide()
            dismiss()
        }
        // Only RTL layouts swap in koi_guide_1; otherwise the image from the layout stays.
        if(RTLUtils.isRTL()){
            RTLUtils.setImageResource(context, guideImg, R.mipmap.koi_guide_1)
        }
        guideTv1.text=MyApp.mContext.getString(R.string.koi_guide_1)
        guideTv2.text=MyApp.mContext.getString(R.string.koi_guide_2)
        guideTv3.text=MyApp.mContext.getString(R.string.koi_guide_3)
    }

    companion object {
        fun showDialog(context: Context) {
            // Any non-empty stored value suppresses the dialog; an empty one lets it show.
            if (UserUtil.getKoiGuide().isNotEmpty()) return
            // isDestroyOnDismiss(true) means each call builds and shows a fresh KoiGuideNewDialog.
            XPopup.Builder(context)
                .isDestroyOnDismiss(true)
                .popupAnimation(PopupAnimation.NoAnimation)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asCustom(KoiGuideNewDialog(context)).show()
        }
    }
}
